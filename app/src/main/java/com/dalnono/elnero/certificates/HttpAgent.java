/*
 * Sends HTTP requests of a chosen method to a URL and exposes the status, headers and body of the
 * most recent connection. Each request method calls connect, which opens a fresh connection from
 * the current URL. It applies timeouts, the user agent, a bearer token, accept headers and the
 * stored extra headers, and adds a generated traceparent if none is stored. For HTTPS, connect
 * also installs a trust manager built from the application key store. parseResponse then reads the
 * status, follows 301/302 redirects by reconnecting with GET, throws on non-2xx codes and caches
 * MIME type, charset, length and encoding. getServerCertificate opens its own separate connection
 * only to read the server's first certificate.
 */
package com.dalnono.elnero.certificates;

import com.dalnono.elnero.certificates.impl.MultiKeyStoreTrustManager;
import com.dalnono.elnero.certificates.impl.SimpleX509TrustManager;
import com.dalnono.elnero.util.StringUtilities;
import com.dalnono.elnero.util.TraceContextId;
import com.dalnono.elnero.util.Version;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;

import org.apache.commons.io.IOUtils;

/**
 * Wrapper around URLConnection.
 *
 */
public class HttpAgent {

    public static final String UNEXPECTED_RESPONSE = "Unexpected HTTP response: ";
    private static final Logger LOG = Logger.getLogger(HttpAgent.class.getName());

    public enum HttpMethod { GET, POST, DELETE, OPTIONS, PUT, HEAD };
    private URL _url;
    private URLConnection _cn;
    /**
     * -1 means the connection's own default is kept, because connect applies a timeout only when
     * it is above -1.
     */
    private int _readTimeout = -1;
    private int _connectTimeout = -1;
    private String _userAgent;
    private String _mimeType;
    private String _characterSet;
    private int _contentLength;
    /**
     * Reset to false by every connect and set true only at the end of a parseResponse that did not
     * throw; tryParseResponse checks it so the non-throwing getters parse at most once per
     * connection.
     */
    private boolean _responseParsed = false;
    private boolean _trustAllCerts = false;
    /**
     * Handed to the trust manager through setRequireInCN on every HTTPS connect; null by default.
     */
    private String _requireCNSuffix = null;
    private String _contentEncoding;
    /**
     * Integer.MAX_VALUE marks that no status has been read; parseResponse resets it and uses it to
     * tell a failed status read apart from a real code.
     */
    private int _responseCode = Integer.MAX_VALUE;
    private String _acceptEncoding;
    private boolean _allowNonHttp = false;
    private String _accessToken;
    private String _acceptContentType;
    /**
     * Insertion-ordered headers applied last in connect with setRequestProperty, so an entry
     * replaces a built-in header of the same name. Also holds the traceparent, and is cleared when
     * a redirect changes host.
     */
    private final Map<String, String> _requestHeaders = new LinkedHashMap<>();
    /**
     * Bounds the doGet loop; only socket timeouts lead to another attempt.
     */
    private final int _maxRetryAttempts = 5;

    public HttpAgent(final URL url) {
        LOG.log(Level.FINE, "{0} URL: {1}", new Object[]{getHash(), url});
        _url = url;
        _userAgent = getDefaultUserAgent();
        // setFollowRedirects is a static HttpURLConnection setting, so creating any agent turns on
        // automatic redirects for every HttpURLConnection in the process.
        HttpURLConnection.setFollowRedirects(true);
    }

    public boolean trustAllCerts() {
        return _trustAllCerts;
    }

    public void setTrustAllCerts(boolean trustAll) {
        _trustAllCerts = trustAll;
    }

    public boolean isAllowNonHttp() {
        return _allowNonHttp;
    }

    public void setAllowNonHttp(boolean allowNonHttp) {
        this._allowNonHttp = allowNonHttp;
    }

    /**
     * Get the OAuth 2 Access Token to access private resources
     */
    public String getAccessToken() {
        return _accessToken;
    }

    /**
     * Set the OAuth 2 Token to access private resources
     */
    public void setAccessToken(String accessToken) {
        this._accessToken = accessToken;
    }

    /**
     * Get the value of the trace context ID request header sent with the HTTP request.
     */
    private String getTraceContextId() {
        return _requestHeaders.get("traceparent");
    }

    public void doGet() throws IOException {
        doGet(true);
    }

    public void doGet(boolean keepAlive) throws IOException {
        doGet(keepAlive, false);
    }

    /**
     * Each attempt opens a new connection through connect. Only a SocketTimeoutException is
     * retried, and only when retryRequestOnFailure is true. With five attempts, attempts 0 to 3
     * log and loop, and attempt 4 throws the wrapped timeout. Any other IOException fails at once,
     * including the non-2xx error from parseResponse. An IllegalArgumentException from connect for
     * a non-HTTP URL is not caught and passes through unwrapped.
     */
    public void doGet(final boolean keepAlive, final boolean retryRequestOnFailure) throws IOException {
        for (int currentRetryAttempt = 0; currentRetryAttempt < _maxRetryAttempts; currentRetryAttempt++) {
            try {
                connect(HttpMethod.GET, keepAlive);
                parseResponse();
                break;
            } catch (SocketTimeoutException ex) {
                // The last attempt must fail instead of returning silently
                if (retryRequestOnFailure && currentRetryAttempt < _maxRetryAttempts - 1) {
                    LOG.log(Level.WARNING, String.format("Retrying GET request to URL: %s (attempt number: %s)", _url, currentRetryAttempt + 1));
                } else {
                    LOG.log(Level.WARNING, String.format("Error during GET request to URL: %s %s", _url, ex.getMessage()));
                    throw wrapException(ex, HttpMethod.GET.name());
                }
            } catch (IOException ex) {
                LOG.log(Level.WARNING, String.format("Error during GET request to URL: %s %s", _url, ex.getMessage()));
                throw wrapException(ex, HttpMethod.GET.name());
            }
        }
    }

    public OutputStream doPost(String contentType) throws IOException {
        return doPost(contentType, true);
    }

    /**
     * Returns the open request body stream; the caller writes and closes it, then reads the result
     * through getInputStream or the getters, which run parseResponse. Output is enabled because
     * connect(method, keepAlive) turns on doOutput for POST.
     */
    public OutputStream doPost(String contentType, boolean keepAlive) throws IOException {
        try {
            connect(HttpMethod.POST, keepAlive);
            // Set after connect but before getOutputStream, since request properties can only be
            // changed before the connection is established.
            _cn.setRequestProperty("Content-Type", contentType);
            return _cn.getOutputStream();
        } catch (Exception ex) {
            throw wrapException(ex, HttpMethod.POST.name());
        }
    }

    /**
     * The connect overload used here enables output only for POST, so this PUT sends no body.
     */
    public void doPut() throws IOException {
        try {
            connect(HttpMethod.PUT);
            parseResponse();
        } catch (Exception ex) {
            throw wrapException(ex, HttpMethod.PUT.name());
        }
    }

    public void doDelete() throws IOException {
        doDelete(true);
    }

    public void doDelete(boolean keepAlive) throws IOException {
        try {
            connect(HttpMethod.DELETE, keepAlive);
            parseResponse();
        } catch (Exception ex) {
            throw wrapException(ex, HttpMethod.DELETE.name());
        }
    }

    public void doOptions() throws IOException {
        try {
            connect(HttpMethod.OPTIONS);
            parseResponse();
        } catch (Exception ex) {
            throw wrapException(ex, HttpMethod.OPTIONS.name());
        }
    }

    public void doHead() throws IOException {
        try {
            connect(HttpMethod.HEAD);
            parseResponse();
        } catch (Exception ex) {
            throw wrapException(ex, HttpMethod.HEAD.name());
        }
    }

    /**
     * Builds a message such as "PUT timeout, URL: " plus the URL, with the trace ID appended when
     * a traceparent header is stored. The original exception is kept as the cause.
     */
    private IOException wrapException(final Exception ex, final String method) {
        final var traceContextId = getTraceContextId();
        var msg = new StringBuilder().append(method).append(" ").append(ex instanceof SocketTimeoutException ? "timeout" : "error").append(", URL: ").append(_url);
        if(traceContextId != null) {
            msg.append(", Trace Context ID: ").append(traceContextId);
        }
        return new IOException(msg.toString(), ex);
    }

    /**
     * Uses the (doOutput, method) overload because the method-only forms enable output only for
     * POST.
     */
    public OutputStream doPut(String contentType) throws IOException {
        try {
            connect(true, HttpMethod.PUT);
            _cn.setRequestProperty("Content-Type", contentType);
            return _cn.getOutputStream();
        } catch (Exception ex) {
            throw wrapException(ex, HttpMethod.PUT.name());
        }
    }

    public void doPost(String contentType, String content) throws IOException {
        doPost(contentType, content, true);
    }

    /**
     * The body is always encoded as UTF-8, whatever charset contentType names. The stream is
     * closed in finally even when write fails.
     */
    public void doPost(String contentType, String content, boolean keepAlive) throws IOException {
        OutputStream os = doPost(contentType, keepAlive);
        try {
            os.write(content.getBytes("UTF-8"));
        } finally {
            if (os != null) {
                os.close();
            }
        }
    }

    /**
     * Decodes the response with the charset parsed from the response Content-Type.
     */
    public String doPostString(String contentType, String content) throws IOException {
        doPost(contentType, content);
        return StringUtilities.toString(getInputStream(), _characterSet);
    }

    /**
     * getInputStream parses again; HttpURLConnection keeps the status it already read, so no
     * second request is made.
     */
    public String getContentAsString() throws IOException {
        parseResponse();
        return StringUtilities.toString(getInputStream(), _characterSet);
    }

    public byte[] getContentAsBytes() throws IOException {
        parseResponse();
        return IOUtils.toByteArray(getInputStream());
    }

    /**
     * Reads the body the server sent with an error status, always decoded as UTF-8. Returns null
     * for non-HTTP connections.
     */
    public String getErrorAsString() throws IOException {
        if (_cn instanceof HttpURLConnection) {
            HttpURLConnection connection = (HttpURLConnection) _cn;
            return StringUtilities.toString(connection.getErrorStream(), "UTF-8");
        }
        return null;
    }

    public InputStream getErrorStream() {
        if (_cn instanceof HttpURLConnection) {
            HttpURLConnection connection = (HttpURLConnection) _cn;
            return connection.getErrorStream();
        }
        return null;
    }

    /**
     * Requires a prior request, since _cn stays null until connect runs.
     */
    public String getResponseHeader(String name) {
        return _cn.getHeaderField(name);
    }

    public Map<String, List<String>> getResponseHeaders() {
        return _cn.getHeaderFields();
    }

    public void setRequestHeader(final String key, final String value) {
        _requestHeaders.put(key, value);
    }

    private void connect(HttpMethod method) throws IOException {
        connect(method, true);
    }

    /**
     * Only POST gets doOutput enabled on this path.
     */
    private void connect(final HttpMethod method, final boolean keepAlive) throws IOException {
        connect(method, keepAlive, method.equals(HttpMethod.POST));
    }

    /**
     * The boolean comes first to set this overload apart from connect(method, keepAlive).
     */
    private void connect(boolean doOutput, final HttpMethod method) throws IOException {
        connect(method, true, doOutput);
    }

    /**
     * Must run before any header, stream or status access. It replaces _cn, so the previous
     * connection's response can no longer be reached through this agent. Every request property is
     * set here, before anything triggers the actual connection.
     */
    private void connect(final HttpMethod method, final boolean keepAlive, final boolean doOutput) throws IOException {
        LOG.log(Level.FINE, "{0} Connect - method: {1}", new Object[]{getHash(), method.name()});
        _responseParsed = false;
        URLConnection uconn = _url.openConnection();
        // Throw an exception if the URL protocol is not HTTP or HTTPS
        if (!_allowNonHttp && (!(uconn instanceof HttpURLConnection))) {
            throw new IllegalArgumentException("URL protocol must be HTTP or HTTPS.");
        }
        if (uconn instanceof HttpsURLConnection) {
            try {
                // Regular requests pass false for the testing, backoff and attach flags; only
                // getServerCertificate passes other values.
                configureHttpsConnection(uconn, false, false, false);
            } catch (Exception ex) {
                throw new IOException("Could not configure HTTPS connection", ex);
            }
        }
        _cn = uconn;
        if (getConnectTimeout() > -1) {
            _cn.setConnectTimeout(getConnectTimeout());
        }
        if (getReadTimeout() > -1) {
            _cn.setReadTimeout(getReadTimeout());
        }
        _cn.setRequestProperty("User-Agent", getUserAgent());

        if (_acceptEncoding != null) {
            _cn.setRequestProperty("accept-encoding", _acceptEncoding);
        }
        if (_accessToken != null) {
            _cn.addRequestProperty("Authorization", "Bearer " + _accessToken);
        }
        if (_acceptContentType != null) {
            _cn.setRequestProperty("Accept", _acceptContentType);
        }
        if (!keepAlive) {
            _cn.setRequestProperty("Connection", "Close");
        }

        // The generated ID is stored in _requestHeaders, so retries and same-host redirects reuse
        // it. A cross-host redirect clears the map, and a new ID is generated there.
        if (!_requestHeaders.containsKey("traceparent")) {
            final var traceContextId = TraceContextId.create().toString();
            setRequestHeader("traceparent", traceContextId);
        }

        for (var entry : _requestHeaders.entrySet()) {
            _cn.setRequestProperty(entry.getKey(), entry.getValue());
        }

        // Output stays off for GET, DELETE, OPTIONS and HEAD. Input is always on, and caches are
        // off so each request reaches the server.
        _cn.setDoOutput(doOutput);
        _cn.setUseCaches(false);
        _cn.setDoInput(true);
        if (_cn instanceof HttpURLConnection) {
            HttpURLConnection httpURLConnection = (HttpURLConnection) _cn;
            httpURLConnection.setRequestMethod(method.name());
        }
    }

    /**
     * Gives this connection its own SSLContext with one trust manager, which wraps
     * MultiKeyStoreTrustManager over the application key store and applies _trustAllCerts and
     * _requireCNSuffix. The three flags are passed straight to the trust managers. The hostname
     * verifier reads _trustAllCerts when it runs, not when it is built, and otherwise compares the
     * URL host case-insensitively with CertificateUtils.getPeerHost. Returns the same connection,
     * cast.
     */
    private HttpsURLConnection configureHttpsConnection(URLConnection uconn, final boolean testing, final boolean overrideBackoff, final boolean attachCertAction) throws NoSuchAlgorithmException, NoSuchProviderException, IOException, KeyStoreException, KeyManagementException, GeneralSecurityException {

        HostnameVerifier allowSelected = (String urlHost, SSLSession sess) -> {
            if (_trustAllCerts) {
                return true;
            } else {
                return urlHost.equalsIgnoreCase(CertificateUtils.getPeerHost(sess));
            }
        };

        HttpsURLConnection ssl = (HttpsURLConnection) uconn;

        SSLContext sc = SSLContext.getInstance("SSL");

        KeyStore elneroKeyStore = CertificateRepository.getDefault().getKeyStore(true);

        MultiKeyStoreTrustManager mkstm = new MultiKeyStoreTrustManager(testing, overrideBackoff, attachCertAction, elneroKeyStore);
        SimpleX509TrustManager trustManager = new SimpleX509TrustManager(mkstm, _trustAllCerts, attachCertAction);
        trustManager.setRequireInCN(_requireCNSuffix);
        sc.init(null, new TrustManager[]{trustManager}, null);

        ssl.setSSLSocketFactory(sc.getSocketFactory());
        ssl.setHostnameVerifier(allowSelected);

        return ssl;
    }


    /**
     * Parsing first means redirects are followed and a non-2xx status throws before any body is
     * read.
     */
    public InputStream getInputStream() throws IOException {
        parseResponse();
        return _cn.getInputStream();
    }

    public void disconnect() {
        if (_cn instanceof HttpURLConnection) {
            HttpURLConnection httpURLConnection = (HttpURLConnection) _cn;
            httpURLConnection.disconnect();
        }
    }

    /**
     * Used by getters that cannot throw, so failures are only logged and _responseParsed stays
     * false for the next getter to try again. Example: on a 404, parseResponse stores 404 and then
     * throws, so getResponseCode still returns 404. If no status could be read, it returns
     * Integer.MAX_VALUE.
     */
    private void tryParseResponse() {
        if (!_responseParsed) {
            try {
                parseResponse();
            } catch (IOException ex) {
                final var traceContextId = getTraceContextId();
                if (traceContextId != null) {
                    LOG.log(Level.WARNING, "Error parsing the response (Trace Context ID: {0}): {1}", new Object[]{traceContextId, ex.getMessage()});
                } else {
                    LOG.log(Level.WARNING, "Error parsing the response: {0}", ex.getMessage());
                }
            }
        }
    }

    /**
     * Reads the status, follows redirects, rejects non-2xx codes and then caches the
     * header-derived fields. Throws SocketTimeoutException itself so doGet can tell timeouts apart
     * from other failures.
     */
    private void parseResponse() throws IOException, SocketTimeoutException {
        LOG.log(Level.FINE, "{0} Parse response", new Object[]{getHash()});
        _responseCode = Integer.MAX_VALUE;

        boolean parseContent = true;

        if (_cn instanceof HttpURLConnection) {
            String errorString = null;
            boolean redirect;
            // Remembers every URL reached. A Location seen before ends the loop, and the 301 or
            // 302 then fails the 2xx check below.
            Set<String> visited = new HashSet<>();
            visited.add(_url.toString());
            do {
                redirect = false;

                HttpURLConnection httpURLConnection = (HttpURLConnection) _cn;
                // HEAD responses carry no body, so their content headers are not cached.
                parseContent = !HttpMethod.HEAD.name().equals(httpURLConnection.getRequestMethod());
                try {
                    _responseCode = httpURLConnection.getResponseCode();
                } catch (SocketTimeoutException e) {
                    throw e;
                } catch (IOException ex) {
                    errorString = String.format("Error getting a response code for %s: %s (timeout configured as %s)", _url, ex.getMessage(), _readTimeout);
                    LOG.log(Level.WARNING, errorString);
                }
                if (_responseCode == HttpURLConnection.HTTP_MOVED_PERM || _responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                    URL location = getLocation();
                    if (location != null && visited.add(location.toString())) {
                        redirect = true;
                        // When the host changes, the bearer token and all extra headers are
                        // dropped, including the traceparent; connect then generates a new trace
                        // ID.
                        if (!location.getHost().equalsIgnoreCase(_url.getHost())) {
                            _accessToken = null;
                            _requestHeaders.clear();
                        }
                        _url = location;
                        // Always reconnects as GET with keep-alive, whatever the original method.
                        // The loop then reads the new connection's status.
                        connect(HttpMethod.GET);
                    }
                }
            } while (redirect);

            // Only reached when no status was ever read, so the recorded error becomes the
            // failure.
            if(_responseCode == Integer.MAX_VALUE && errorString != null) {
                throw new IOException(errorString);
            }
            if(_responseCode < 200 || _responseCode >= 300) {
                throw new IOException(UNEXPECTED_RESPONSE + _responseCode + " for " + this._url);
            }
        }

        // For non-HTTP connections the status checks above are skipped and content is always
        // parsed.
        if (parseContent) {
            _contentLength = _cn.getContentLength();
            _contentEncoding = _cn.getContentEncoding();
            String type = _cn.getContentType();
            String charset = null;
            if (type != null) {
                // Example: "text/html; charset=UTF-8" gives MIME type "text/html" and charset
                // "UTF-8". The 8 skipped below is the length of "charset=", and only the first
                // charset parameter found is used.
                String[] parts = type.split(";");
                _mimeType = parts[0].trim();
                for (int i = 1; i < parts.length && charset == null; ++i) {
                    String t = parts[i].trim();
                    int index = t.toLowerCase().indexOf("charset=");
                    if (index != -1) {
                        charset = t.substring(index + 8);
                    }
                }
            }
            // Stays null when the Content-Type has no charset parameter or there is no
            // Content-Type at all.
            _characterSet = charset;
        }
        _responseParsed = true;
    }

    /**
     * Returns null when the Location header is missing or cannot be parsed. A relative value has
     * no protocol, so new URL throws and null is returned, which stops redirect handling.
     */
    public URL getLocation() {
        URL url = null;
        final String location = _cn.getHeaderField("Location");
        if (location != null) {
            try {
                url = new URL(location);
            } catch (MalformedURLException e) {
                // Ignore
            }
        }
        return url;
    }

    private Object readStream(final int length, InputStream stream, final String charset) throws IOException {
        final int buflen = Math.max(1024, Math.max(length, stream.available()));
        byte[] buf = new byte[buflen];
        byte[] bytes = null;
        for (int nRead = stream.read(buf); nRead != -1; nRead = stream.read(buf)) {
            if (bytes == null) {
                bytes = buf;
                buf = new byte[buflen];
            } else {
                byte[] newBytes = new byte[bytes.length + nRead];
                System.arraycopy(bytes, 0, newBytes, 0, bytes.length);
                System.arraycopy(buf, 0, newBytes, bytes.length, nRead);
                bytes = newBytes;
            }
        }
        if (charset == null) {
            return bytes;
        } else {
            try {
                return new String(bytes, charset);
            } catch (UnsupportedEncodingException ex) {
                return bytes;
            }
        }
    }

    public int getReadTimeout() {
        return _readTimeout;
    }

    /**
     * Sets the read timeout in milliseconds.
     *
     * @param readTimeout Timeout in milliseconds.
     */
    public void setReadTimeout(int readTimeout) {
        this._readTimeout = readTimeout;
    }

    public int getConnectTimeout() {
        return this._connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this._connectTimeout = connectTimeout;
    }

    public String getUserAgent() {
        return _userAgent;
    }

    public void setUserAgent(String userAgent) {
        this._userAgent = userAgent;
    }

    public String getMimeType() {
        tryParseResponse();
        return _mimeType;
    }

    public String getCharacterSet() {
        tryParseResponse();
        return _characterSet;
    }

    public int getContentLength() {
        tryParseResponse();
        return _contentLength;
    }

    public String getContentEncoding() {
        tryParseResponse();
        return _contentEncoding;
    }

    /**
     * Integer.MAX_VALUE when no status could be obtained.
     */
    public int getResponseCode() {
        tryParseResponse();
        return _responseCode;
    }

    /**
     * Built from the current Version and system properties. The product name comes from the
     * elnero.product-name-for-user-agent property and falls back to "Elnero".
     */
    private String getDefaultUserAgent() {
        Version version = Version.getCurrent();
        return String.format("Elnero Desktop/%s (%s; %s; %s; %s)", version.toString(false, false, false), System.getProperty("elnero.product-name-for-user-agent", "Elnero"), System.getProperty("os.name"), System.getProperty("os.version"), version.getBuild());
    }

    public void setRequireCNSuffix(String s) {
        _requireCNSuffix = s;
    }

    public String getRequireCNSuffix() {
        return _requireCNSuffix;
    }

    public void setAcceptEncoding(String encoding) {
        _acceptEncoding = encoding;
    }

    /**
     * Sets the content type to accept from the server.
     *
     * @param contentType the accepted content type in format type/subtype, e.g: application/json
     */
    public void setAcceptContentType(String contentType) {
        _acceptContentType = contentType;
    }

    /**
     * Each shorter overload fills the remaining flags with false.
     */
    public Optional<X509Certificate> getServerCertificate() throws IOException, GeneralSecurityException, NoTrustedCertificateChainFoundException {
        return getServerCertificate(false);
    }

    public Optional<X509Certificate> getServerCertificate(final boolean attachCertAction) throws IOException, GeneralSecurityException, NoTrustedCertificateChainFoundException {
        return getServerCertificate(false, attachCertAction);
    }

    public Optional<X509Certificate> getServerCertificate(final boolean overrideBackoff, final boolean attachCertAction) throws IOException, GeneralSecurityException, NoTrustedCertificateChainFoundException {
        return getServerCertificate(false, overrideBackoff, attachCertAction);
    }

    /**
     * Opens its own connection and never touches _cn or the stored headers. It connects only for
     * HTTPS and returns the first certificate of the server chain. A plain HTTP URL yields an
     * empty Optional. An SSLException before any certificate is read becomes
     * NoTrustedCertificateChainFoundException, and other IOExceptions are rethrown. Exceptions of
     * other kinds are dropped, and whatever certificate was read is returned.
     */
    public Optional<X509Certificate> getServerCertificate(final boolean testing, final boolean overrideBackoff, final boolean attachCertAction) throws IOException, GeneralSecurityException, NoTrustedCertificateChainFoundException {
        IOException ioEx = null;
        NoTrustedCertificateChainFoundException ntccfe = null;
        X509Certificate cert = null;

        URLConnection uconn = _url.openConnection();
        if (uconn instanceof HttpURLConnection) {
            HttpURLConnection httpConn = (HttpURLConnection) uconn;
            try {
                if (uconn instanceof HttpsURLConnection) {
                    HttpsURLConnection ssl = configureHttpsConnection(uconn, testing, overrideBackoff, attachCertAction);

                    // Connect and determine error state
                    ssl.connect();
                    Certificate[] certificates = ssl.getServerCertificates();
                    if (certificates != null && certificates.length > 0) {
                        if (certificates[0] instanceof X509Certificate) {
                            cert = (X509Certificate) certificates[0];
                        }
                    }
                }
            } catch (Exception ex) {
                // SSLException is a subclass of IOException, so it must be tested first to be
                // reported as an untrusted chain rather than a plain connection error.
                if (cert == null && ex instanceof SSLException) {
                    ntccfe = new NoTrustedCertificateChainFoundException(ex);
                    if (!testing) {
                        LOG.log(Level.WARNING, "Error getting certificate for {0}: {1}", new Object[]{_url, ex.getClass().getCanonicalName()});
                    }
                } else if (ex instanceof IOException) {
                    ioEx = (IOException) ex;
                    if (!testing) {
                        LOG.log(Level.WARNING, "Could not connect to {0}: {1}", new Object[]{_url, ex.getClass().getCanonicalName()});
                    }
                }
            } finally {
                // The probe connection is always closed, whether or not the handshake succeeded.
                httpConn.disconnect();
            }
        }
        if (ioEx != null) {
            throw ioEx;
        } else if (ntccfe == null) {
            return Optional.ofNullable(cert);
        } else {
            throw ntccfe;
        }
    }

    /**
     * Tags log lines with this instance's identity hash in base 36, so requests from different
     * agents can be told apart. It is computed only when FINE logging is on and is empty
     * otherwise.
     */
    private String getHash() {
        return LOG.isLoggable(Level.FINE) ? Integer.toString(System.identityHashCode(this), 36).toUpperCase() : "";
    }
}
