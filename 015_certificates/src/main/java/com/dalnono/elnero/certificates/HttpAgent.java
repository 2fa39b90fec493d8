/*
 * Sends GET, POST, DELETE or OPTIONS requests over one URLConnection, and for HTTPS installs its
 * own trust manager and hostname verifier. Each request method calls connect, which opens a fresh
 * connection from the current URL, stores it in _cn and applies timeouts and headers.
 * parseResponse then reads the status, follows 301/302 redirects by reconnecting with GET, rejects
 * non-2xx codes and caches content type, charset, length and encoding. The response getters and
 * stream readers use that shared state, so a request must run before them. getServerCertificate
 * opens a separate connection only to read the server's leaf certificate through the same trust
 * setup.
 */
package com.dalnono.elnero.certificates;

import com.dalnono.elnero.certificates.impl.MultiKeyStoreTrustManager;
import com.dalnono.elnero.certificates.impl.SimpleX509TrustManager;
import com.dalnono.elnero.util.StringUtilities;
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
import javax.net.ssl.TrustManager;

import org.apache.commons.io.IOUtils;

/**
 * HTTP requests. Can connect over HTTP or HTTPS, with
 * normal or custom certificate handling, not-yet-connect settings, etc.
 */
public class HttpAgent {
    private static final Logger LOG = Logger.getLogger(HttpAgent.class.getName());
    /**
     * Current target. parseResponse replaces it when it follows a redirect, so later requests and
     * error messages use the redirected URL.
     */
    private URL _url;
    /**
     * Connection from the latest connect call. It stays null until the first request method runs,
     * so header lookups before that fail.
     */
    private URLConnection _cn;
    /**
     * -1 keeps the connection's own default: connect applies a timeout only when it is above -1.
     * _connectTimeout below works the same way.
     */
    private int _readTimeout = -1;
    private int _connectTimeout = -1;
    private String _userAgent;
    private String _mimeType;
    private String _characterSet;
    private int _contentLength;
    /**
     * Cleared by connect and set only at the end of a successful parseResponse, so
     * tryParseResponse parses at most once per request.
     */
    private boolean _responseParsed = false;
    private boolean _trustAllCerts = false;
    private String _requireCNSuffix = null;
    private String _contentEncoding;
    /**
     * Integer.MAX_VALUE means no status code has been read yet. parseResponse resets it before
     * each attempt.
     */
    private int _responseCode = Integer.MAX_VALUE;
    private String _acceptEncoding;
    private boolean _allowNonHttp = false;
    private String _accessToken;
    private String _acceptContentType;
    /**
     * Extra request headers, kept in insertion order. They survive across requests until a
     * redirect to another host clears them.
     */
    private final Map<String, String> _requestHeaders = new LinkedHashMap<>();

    public HttpAgent(URL url) {
        LOG.log(Level.FINE, "{0} URL: {1}", new Object[]{getHash(), url});

        _url = url;
        _userAgent = getDefaultUserAgent();
        // This is a static setting, so it applies to every HttpURLConnection in the JVM, not only
        // to this agent.
        HttpURLConnection.setFollowRedirects(true);
    }

    public boolean trustAllCerts() {
        return _trustAllCerts;
    }

    public void setTrustAllCerts(boolean trustAll) {
        _trustAllCerts = trustAll;
    }

    /**
     * Allow URLs to be any protocol, not just HTTP or HTTPS.
     *
     * @return whether non-HTTP URLs are allowed
     */
    public boolean isAllowNonHttp() {
        return _allowNonHttp;
    }

    public void setAllowNonHttp(boolean allowNonHttp) {
        _allowNonHttp = allowNonHttp;
    }

    public String getAccessToken() {
        return _accessToken;
    }

    public void setAccessToken(String accessToken) {
        _accessToken = accessToken;
    }

    /**
     * Reading the status here makes connection failures and non-2xx codes surface at once.
     * wrapException rewraps each of them.
     */
    public void doGet() throws IOException {
        try {
            connect(HttpMethod.GET);
            parseResponse();
        } catch (Exception ex) {
            throw wrapException(ex, HttpMethod.GET.name());
        }
    }

    /**
     * Content-Type is set after connect but before getOutputStream, because the request starts
     * only when the stream is taken. The caller must write and close the stream before reading the
     * response.
     */
    public OutputStream doPost(String contentType) throws IOException {
        try {
            connect(HttpMethod.POST);
            _cn.setRequestProperty("Content-Type", contentType);
            return _cn.getOutputStream();
        } catch (Exception ex) {
            throw wrapException(ex, HttpMethod.POST.name());
        }
    }

    public void doDelete() throws IOException {
        try {
            connect(HttpMethod.DELETE);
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

    /**
     * Builds messages such as "POST timeout, URL: <url>" for a SocketTimeoutException and "POST
     * error, URL: <url>" otherwise, keeping the cause.
     */
    private IOException wrapException(Exception ex, String method) {
        StringBuilder msg = new StringBuilder(method);
        msg.append(" ");
        msg.append(ex instanceof SocketTimeoutException ? "timeout" : "error");
        msg.append(", URL: ");
        msg.append(_url);
        return new IOException(msg.toString(), ex);
    }

    /**
     * The body is always encoded as UTF-8 whatever contentType says. Closing in finally ends the
     * request body even when the write throws.
     */
    public void doPost(String contentType, String content) throws IOException {
        OutputStream os = doPost(contentType);

        try {
            os.write(content.getBytes("UTF-8"));
        } finally {
            if (os != null)
                os.close();
        }
    }

    public String doPostString(String contentType, String content) throws IOException {
        doPost(contentType, content);
        // Java evaluates arguments left to right, so getInputStream parses the response before
        // _characterSet is read. The charset therefore belongs to this response.
        return StringUtilities.toString(getInputStream(), _characterSet);
    }

    public String getContentAsString() throws IOException {
        // getInputStream parses again. The explicit call keeps the order needed for _characterSet
        // to be set before it is read.
        parseResponse();
        return StringUtilities.toString(getInputStream(), _characterSet);
    }

    public byte[] getContentAsBytes() throws IOException {
        parseResponse();
        return IOUtils.toByteArray(getInputStream());
    }

    /**
     * Needs a prior request, since _cn is null until connect runs.
     */
    public String getResponseHeader(String name) {
        return _cn.getHeaderField(name);
    }
    
    public Map<String, List<String>> getResponseHeaders(){
        return _cn.getHeaderFields();
    }
    
    /**
     * connect applies these after the built-in headers. A key that matches User-Agent or Accept
     * therefore replaces the built-in value.
     */
    public void setRequestHeader(final String key, final String value) {
        this._requestHeaders.put(key, value);
    }

    /**
     * Only prepares the connection. The request goes out when the status or a stream is first
     * requested.
     */
    private void connect(HttpMethod method) throws IOException {
        LOG.log(Level.FINE, "{0} Connect - method: {1}", new Object[]{getHash(), method.name()});

        _responseParsed = false;

        // openConnection does not contact the server yet, so the request properties set below
        // still take effect.
        URLConnection uconn = _url.openConnection();
        if (!_allowNonHttp
                && !(uconn instanceof HttpURLConnection)) {
            throw new IllegalArgumentException("URL protocol must be HTTP or HTTPS.");
        }

        // Every HTTPS connection gets the custom socket factory and verifier, with testing,
        // backoff override and cert action all off.
        if (uconn instanceof HttpsURLConnection) {
            try {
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
        
        if(_acceptEncoding != null) {
            _cn.setRequestProperty("accept-encoding", _acceptEncoding);
        }
        if (_accessToken != null) {
            // addRequestProperty appends rather than replaces. A custom header of the same name
            // set below would still replace it, because setRequestProperty overwrites all values.
            _cn.addRequestProperty("Authorization", "Bearer " + _accessToken);
        }
        if(_acceptContentType != null){
            _cn.setRequestProperty("Accept", _acceptContentType);
        }
        
        for(Map.Entry<String, String> entry : _requestHeaders.entrySet()){
            _cn.setRequestProperty(entry.getKey(), entry.getValue());
        }

        // Only POST opens a request body. DELETE and OPTIONS send none.
        _cn.setDoOutput(method.equals(HttpMethod.POST));
        _cn.setUseCaches(false);
        _cn.setDoInput(true);

        // Non-HTTP connections, allowed through _allowNonHttp, have no request method to set.
        if (_cn instanceof HttpURLConnection) {
            HttpURLConnection httpURLConnection = (HttpURLConnection) _cn;
            httpURLConnection.setRequestMethod(method.name());
        }
    }

    /**
     * Chains the repository key store through MultiKeyStoreTrustManager and SimpleX509TrustManager
     * into a fresh SSLContext, then installs that context's socket factory and a hostname check on
     * the connection.
     */
    private HttpsURLConnection configureHttpsConnection(URLConnection uconn, boolean testing,
            boolean overrideBackoff, boolean attachCertAction)
            throws NoSuchAlgorithmException, NoSuchProviderException, IOException,
            KeyStoreException, KeyManagementException, GeneralSecurityException {
        // The lambda reads _trustAllCerts when the handshake verifies the host, not when it is
        // built. Otherwise the URL host must equal the peer host from CertificateUtils, ignoring
        // case.
        HostnameVerifier allowSelected = (urlHost, session) -> {
            if (_trustAllCerts) {
                return true;
            } else {
                return urlHost.equalsIgnoreCase(CertificateUtils.getPeerHost(session));
            }
        };
        HttpsURLConnection ssl = (HttpsURLConnection) uconn;
        SSLContext sc = SSLContext.getInstance("SSL");
        KeyStore elneroKeyStore = CertificateRepository.getDefault().getKeyStore(true);

        MultiKeyStoreTrustManager mkstm = new MultiKeyStoreTrustManager(testing, overrideBackoff, attachCertAction, elneroKeyStore);

        SimpleX509TrustManager trustManager = new SimpleX509TrustManager(mkstm, _trustAllCerts, attachCertAction);
        trustManager.setRequireInCN(_requireCNSuffix);
        // With no key managers the client presents no certificate. A null SecureRandom lets the
        // context use its default.
        sc.init(null, new TrustManager[]{trustManager}, null);

        ssl.setSSLSocketFactory(sc.getSocketFactory());
        ssl.setHostnameVerifier(allowSelected);
        return ssl;
    }

    /**
     * For HTTP connections parseResponse throws on any non-2xx code, so a stream is returned only
     * for successful responses.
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
     * Used by the getters, which must not throw, so failures are only logged. After a 404,
     * parseResponse has already stored 404 before throwing, so getResponseCode returns 404. If no
     * code could be read, it returns Integer.MAX_VALUE.
     */
    private void tryParseResponse() {
        if (!_responseParsed) {
            try {
                parseResponse();
            } catch (IOException ex) {
                LOG.log(Level.WARNING, "Error parsing the response: {0}", ex.getMessage());
            }
        }
    }

    private void parseResponse() throws IOException {
        LOG.log(Level.FINE, "{0} Parse response", new Object[]{getHash()});
        _responseCode = Integer.MAX_VALUE;

        if (_cn instanceof HttpURLConnection) {
            String errorString = null;
            boolean redirect;
            // Holds every URL reached so far. A Location already seen stops the loop instead of
            // cycling between redirects.
            Set<String> visited = new HashSet<>();
            visited.add(_url.toString());

            // Follow 301/302 redirects manually, reconnecting with GET
            do {
                redirect = false;
                HttpURLConnection httpURLConnection = (HttpURLConnection) _cn;
                // The error is kept and thrown below if no response code was read
                try {
                    _responseCode = httpURLConnection.getResponseCode();
                } catch (IOException ex) {
                    errorString = String.format("Error getting a response code for %s: %s", _url, ex.getMessage());
                    LOG.log(Level.WARNING, errorString);
                }
                if (_responseCode == HttpURLConnection.HTTP_MOVED_PERM
                        || _responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                    URL location = getLocation();
                    if (location != null
                            && visited.add(location.toString())) {
                        redirect = true;
                        // The host comparison ignores protocol and port. Only a change of host
                        // drops the bearer token and custom headers before they could be sent to
                        // the new host.
                        if (!location.getHost().equalsIgnoreCase(_url.getHost())) {
                            _accessToken = null;
                            _requestHeaders.clear();
                        }
                        _url = location;
                        // Every redirect is re-sent as GET, whatever the original method was.
                        // connect replaces _cn, and the loop then reads the new status.
                        connect(HttpMethod.GET);
                    }
                }
            } while (redirect);

            // The stored error is thrown only when no code was read at all. A code that was read
            // goes to the range check instead.
            if (_responseCode == Integer.MAX_VALUE
                    && errorString != null) {
                throw new IOException(errorString);
            }

            // For example, 204 passes and 301 with a missing or relative Location fails here,
            // since that redirect was not followed.
            if (_responseCode < 200 || _responseCode >= 300) {
                throw new IOException("Unexpected HTTP response: " + _responseCode + " for " + _url);
            }
        }

        _contentLength = _cn.getContentLength();
        _contentEncoding = _cn.getContentEncoding();

        String type = _cn.getContentType();
        String charset = null;

        // For "text/html; charset=UTF-8" this gives mimeType "text/html" and charset "UTF-8". With
        // no charset parameter, _characterSet becomes null.
        if (type != null) {
            String[] parts = type.split(";");
            _mimeType = parts[0].trim();

            for (int i = 1; i < parts.length && charset == null; i++) {
                String t = parts[i].trim();
                int index = t.toLowerCase().indexOf("charset=");
                if (index != -1) {
                    // 8 is the length of "charset=". The search runs on a lowercased copy so
                    // "Charset=" also matches, but the value is cut from the original text.
                    charset = t.substring(index + 8);
                }
            }
        }
        _characterSet = charset;
        _responseParsed = true;
    }

    /**
     * Returns null when the header is absent or does not parse as a URL. A relative Location such
     * as "/next" has no protocol, so new URL rejects it and the result is null.
     */
    public URL getLocation() {
        URL url = null;

        String location = _cn.getHeaderField("Location");

        if (location != null) {
            try {
                url = new URL(location);
            } catch (MalformedURLException e) {
            }
        }

        return url;
    }

    private Object readStream(int length, InputStream stream, String charset) throws IOException {
        // The buffer holds at least 1024 bytes. A 5000-byte expected length gives 5000, unless
        // more are already available.
        int buflen = Math.max(1024, Math.max(length, stream.available()));
        byte[] buf = new byte[buflen];
        byte[] bytes = null;

        // Each chunk produces a new array holding all earlier bytes plus the new ones, so bytes is
        // always exactly the length read so far. An empty stream leaves it null.
        for (int nRead = stream.read(buf); nRead != -1; nRead = stream.read(buf)) {
            if (bytes == null) {
                bytes = new byte[nRead];
                System.arraycopy(buf, 0, bytes, 0, nRead);
            } else {
                byte[] newBytes = new byte[bytes.length + nRead];
                System.arraycopy(bytes, 0, newBytes, 0, bytes.length);
                System.arraycopy(buf, 0, newBytes, bytes.length, nRead);
                bytes = newBytes;
            }
        }

        // With no charset the raw bytes are returned. Otherwise a String is returned, falling back
        // to bytes when the charset name is not supported.
        if (charset == null) {
            return bytes;
        } else {
            try {
                return new String(bytes, charset);
            } catch (UnsupportedEncodingException e) {
                return bytes; // Give them the raw bytes
            }
        }
    }

    /**
     * @return the readTimeout
     */
    public int getReadTimeout() {
        return _readTimeout;
    }

    /**
     * @param readTimeout the readTimeout to set
     */
    public void setReadTimeout(int readTimeout) {
        this._readTimeout = readTimeout;
    }

    /**
     * @return the connectTimeout
     */
    public int getConnectTimeout() {
        return _connectTimeout;
    }

    /**
     * @param connectTimeout the connectTimeout to set
     */
    public void setConnectTimeout(int connectTimeout) {
        this._connectTimeout = connectTimeout;
    }

    /**
     * @return the userAgent
     */
    public String getUserAgent() {
        return _userAgent;
    }

    /**
     * @param userAgent the userAgent to set
     */
    public void setUserAgent(String userAgent) {
        this._userAgent = userAgent;
    }

    /**
     * @return the mimeType
     */
    public String getMimeType() {
        tryParseResponse();
        return _mimeType;
    }

    /**
     * @return the characterSet
     */
    public String getCharacterSet() {
        tryParseResponse();
        return _characterSet;
    }

    /**
     * @return the contentLength
     */
    public int getContentLength() {
        tryParseResponse();
        return _contentLength;
    }

    public String getContentEncoding() {
        tryParseResponse();
        return _contentEncoding;
    }

    public int getResponseCode() {
        tryParseResponse();
        return _responseCode;
    }

    /**
     * Produces "<version>; <os.name> <os.version>" from the Version string and the JVM's system
     * properties.
     */
    private String getDefaultUserAgent() {
        Version version = Version.getCurrent();
        return String.format("%s; %s %s",
                version.toString(
                        true,
                        true,
                        false
                ),
                System.getProperty("os.name"),
                System.getProperty("os.version"));
    }

    public void setRequireCNSuffix(String s) {
        this._requireCNSuffix = s;
    }

    public String getRequireCNSuffix() {
        return _requireCNSuffix;
    }

    public void setAcceptEncoding(String encoding) {
        _acceptEncoding = encoding;
    }

    public void setAcceptContentType(String contentType) {
        _acceptContentType = contentType;
    }

    /**
     * These overloads pass false for each flag they omit. This one calls with testing,
     * overrideBackoff and attachCertAction all false.
     */
    public Optional<X509Certificate> getServerCertificate() throws IOException,
            GeneralSecurityException, NoTrustedCertificateChainFoundException {
        return getServerCertificate(false);
    }

    public Optional<X509Certificate> getServerCertificate(boolean attachCertAction) throws IOException,
            GeneralSecurityException, NoTrustedCertificateChainFoundException {
        return getServerCertificate(false, attachCertAction);
    }

    public Optional<X509Certificate> getServerCertificate(boolean overrideBackoff,
                                                boolean attachCertAction) throws
        IOException, GeneralSecurityException, NoTrustedCertificateChainFoundException {
        return getServerCertificate(false, overrideBackoff, attachCertAction);
    }

    /**
     * Uses its own connection rather than _cn, and always disconnects it. It returns empty for
     * plain HTTP or non-HTTP URLs, or when the first certificate is not X.509.
     */
    public Optional<X509Certificate> getServerCertificate(
            boolean testing, boolean overrideBackoff, boolean attachCertAction)
            throws IOException, GeneralSecurityException, NoTrustedCertificateChainFoundException {
        IOException ioEx = null;
        NoTrustedCertificateChainFoundException ntccfe = null;
        X509Certificate cert = null;
        URLConnection uconn = _url.openConnection();
        if (uconn instanceof HttpURLConnection) {
            HttpURLConnection httpConn = (HttpURLConnection) uconn;
            try {
                if (uconn instanceof HttpsURLConnection) {
                    HttpsURLConnection ssl = configureHttpsConnection(uconn, testing,
                            overrideBackoff, attachCertAction);
                    ssl.connect();
                    // The first entry in the array is the server's own certificate, the leaf of
                    // its chain.
                    Certificate[] certificates = ssl.getServerCertificates();
                    if (certificates != null
                            && certificates.length > 0
                            && certificates[0] instanceof X509Certificate) {
                        cert = (X509Certificate) certificates[0];
                    }
                }
            } catch (Exception ex) {
                // SSLException is a subclass of IOException, so it must be tested first. Otherwise
                // a failed handshake would be reported as a plain connection error. testing
                // silences the warnings.
                if (cert == null && ex instanceof SSLException) {
                    ntccfe = new NoTrustedCertificateChainFoundException(ex);
                    if (!testing) {
                        LOG.log(Level.WARNING, "Error getting certificate for {0}: {1}",
                                new Object[]{_url, ex.getClass().getCanonicalName()});
                    }
                } else if (ex instanceof IOException) {
                    ioEx = (IOException) ex;
                    if (!testing) {
                        LOG.log(Level.WARNING, "Could not connect to {0}: {1}",
                                new Object[]{_url, ex.getClass().getCanonicalName()});
                    }
                }
            } finally {
                httpConn.disconnect();
            }
        }
        // An I/O error takes precedence. Then a TLS failure raises
        // NoTrustedCertificateChainFoundException, and only a clean run returns the possibly empty
        // certificate.
        if (ioEx != null) {
            throw ioEx;
        }
        if (ntccfe == null) {
            return Optional.ofNullable(cert);
        }
        throw ntccfe;
    }

    /**
     * Tags log lines with the identity hash in base 36: 12345 becomes "9IX". When FINE logging is
     * off it returns "" and skips that work.
     */
    private String getHash() {
        return LOG.isLoggable(Level.FINE) ? Integer.toString(System.identityHashCode(this), 36).toUpperCase() : "";
    }

    /**
     * name() supplies both the HTTP request method and the prefix of wrapped error messages.
     */
    private enum HttpMethod {

        GET, POST, DELETE, OPTIONS
    };
}
