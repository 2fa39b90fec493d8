/*
 * Wraps one URL in a reusable request object that sends a GET or POST through URLConnection and
 * reads the reply. Each request runs in order: connect() opens a new connection and sets it up,
 * then parseResponse() checks the status and caches the MIME type, charset, length and encoding in
 * fields that the getters read. For HTTPS, configureHttpsConnection() puts in place a trust
 * manager built from ElneroKeyStore and a host name check, both tuned by _trustAllCerts and
 * _requireCNSuffix. The settings fields must be set before doGet or doPost, because connect()
 * reads them only at that point.
 */
package com.dalnono.elnero.util.http;

import com.dalnono.elnero.util.StringUtilities;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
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
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.apache.commons.io.IOUtils;
import org.openide.util.Exceptions;
import org.openide.util.Lookup;

/**
 * A class that simplifies making HTTP requests and reading the response.
 * To support both HTTP and HTTPS transparently this class wraps the
 * URLConnection class. An Authenticator found in the default Lookup is
 * installed as the default Authenticator.
 */
public class HttpAgent
{
    private static final Logger LOG = Logger.getLogger(HttpAgent.class.getName());
    
    static {
        // Runs once when the class loads, so a Lookup-provided Authenticator becomes the JVM-wide
        // default for every connection, not just this agent's; if none is registered the existing
        // default stays.
        Authenticator authenticator = Lookup.getDefault().lookup(Authenticator.class);
        if(authenticator != null)
            Authenticator.setDefault(authenticator);
    }
    
    private final URL _url;
    /**
     * Null until the first doGet or doPost, and replaced by each later one; the content getters,
     * getInputStream and getLocation dereference it, so they need a prior connect.
     */
    private URLConnection _cn;
    /**
     * The value -1 means "leave the connection's own default"; connect() applies only values of
     * zero or more.
     */
    private int _readTimeout = -1;
    private int _connectTimeout = -1;
    private String _userAgent;
    private String _mimeType;
    private String _characterSet;
    private int _contentLength;
    /**
     * Reset by every connect() but set by nothing shown, so tryParseResponse re-runs parseResponse
     * on each getter call.
     */
    private boolean _responseParsed = false;
    private boolean _trustAllCerts = false;
    private String _requireCNSuffix = null;
    private String _contentEncoding;
    private String _acceptEncoding;
    private boolean _allowNonHttp = false;
    
    
    /**
     * Creates a new HttpAgent with the default 'User-Agent' header.
     * @param url the URL to open
     */
    public HttpAgent(URL url) {
        LOG.log(Level.FINE, "{0} URL: {1}", new Object[]{getHash(), url});
        _url = url;
        
        _userAgent = getDefaultUserAgent();
        
        // A static setting, so it turns on redirect following for every HttpURLConnection in the
        // JVM, not only this agent's.
        HttpURLConnection.setFollowRedirects(true);
    }
    
    public boolean trustAllCerts() {
        return _trustAllCerts;
    }

    public void setTrustAllCerts(boolean trustAllCerts) {
        _trustAllCerts = trustAllCerts;
    }
    
    public boolean isAllowNonHttp() {
        return _allowNonHttp;
    }

    public void setAllowNonHttp(boolean allowNonHttp) {
        _allowNonHttp = allowNonHttp;
    }
    
    /**
     * Sends an GET request
     * @throws java.io.IOException if an I/O error occurs.
     */
    public void doGet() throws IOException {
        // Parsing right away makes the status check happen now, so a non-200 reply fails doGet
        // itself rather than a later read.
        connect(false);
        parseResponse();
    }
    
    /**
     * Sends an POST request
     * @param postContentType the content type of the post data (e.g. text/xml, application/xml)
     * @return the stream that content should be written to
     * @throws java.io.IOException if an I/O error occurs.
     */
    public OutputStream doPost(String postContentType) throws IOException {
        connect(true);
        // Set after connect() but before getOutputStream(), because request headers can no longer
        // be changed once the output stream has opened the connection.
        _cn.setRequestProperty("Content-Type", postContentType);
        return _cn.getOutputStream();
    }
    
    /**
     * Sends a POST request to the URL, with postData, and postContentType as the
     * content type. parseResponse() is called for getters to work. Uses UTF-8
     * encoding.
     * @see #getMimeType() 
     * @see #getContentEncoding() 
     * @see #getContentLength() 
     * @see #getCharacterSet() 
     * @param postContentType the content type of the post data
     * @param postData the data to post
     * @return the response body as a string
     * @throws java.io.IOException if an I/O error occurs.
     */
    public String doPostString(String postContentType, String postData) throws IOException {
        OutputStream os = doPost(postContentType);
        try {
           // Closing the stream in finally ends the request body even if the write fails, which
           // must happen before the reply can be read.
           os.write(postData.getBytes("UTF-8"));
        } finally {
            if(os != null)
                os.close();
        }
        
        // getInputStream parses the response first, so _characterSet holds the reply's charset by
        // the time the next line reads it.
        InputStream is = getInputStream();
        return StringUtilities.toString(is, _characterSet);
    }
    
    /**
     * Needs a prior doGet or doPost; the bytes are decoded with the charset from Content-Type,
     * which is null when the header names none.
     */
    public String getContentAsString() throws IOException {
        parseResponse();
        InputStream in = getInputStream();
        return StringUtilities.toString(in, _characterSet);
    }
    
    public byte[] getContentAsBytes() throws IOException {
        parseResponse();
        InputStream in = getInputStream();
        return IOUtils.toByteArray(in);
    }
    
    private void connect(boolean doPost) throws IOException {
        LOG.log(Level.FINE, "{0} Connect - doPost: {1}", new Object[]{getHash(), doPost});
        // Clears the flag so metadata cached from an earlier request is not treated as current for
        // this one.
        _responseParsed = false;
        URLConnection cn = _url.openConnection();
        // The check comes before any setup, so a file: or jar: URL fails here unless
        // setAllowNonHttp(true) was called, in which case it goes ahead without a request method.
        if(!_allowNonHttp && !(cn instanceof HttpURLConnection))
            throw new IllegalArgumentException("URL protocol must be HTTP or HTTPS.");
        
        if(cn instanceof HttpsURLConnection) {
            try {
                HttpsURLConnection secCn = configureHttpsConnection(cn);
                cn = secCn;
            } catch (Exception ex) {
                Exceptions.printStackTrace(ex);
                // Any SSL setup error, checked or not, is logged through Exceptions and rethrown
                // wrapped, so callers only have to handle IOException.
                throw new IOException(ex);
            }
        }
        
        _cn = cn;
        
        // Don't set request timeout if user has set it to -1
        if (getConnectTimeout() > -1)
            _cn.setConnectTimeout(getConnectTimeout());
        
        // Don't set read timeout if user has set it to -1
        if (getReadTimeout() > -1)
            _cn.setReadTimeout(getReadTimeout());
        _cn.setRequestProperty("User-Agent", getUserAgent());
        if(_acceptEncoding != null)
            _cn.setRequestProperty("accept-encoding", _acceptEncoding);
        
        // Output is enabled only for POST; the method itself is set below only on HTTP
        // connections, because plain URLConnection has no request method.
        _cn.setDoOutput(doPost);
        _cn.setUseCaches(false);
        _cn.setDoInput(true);
        if(_cn instanceof HttpURLConnection) {
            HttpURLConnection httpCn = (HttpURLConnection) _cn;
            if(doPost)
                httpCn.setRequestMethod("POST");
            else
                httpCn.setRequestMethod("GET");
        }
    }

    private HttpsURLConnection configureHttpsConnection(URLConnection cn) throws NoSuchAlgorithmException, NoSuchProviderException, IOException, KeyStoreException, KeyManagementException, GeneralSecurityException {
        HttpsURLConnection secCn = (HttpsURLConnection) cn;
        SSLContext ctx = SSLContext.getInstance("SSL");
        KeyStore keyStore = ElneroKeyStore.get();

        // Certificates are checked against the app keystore through MultiKeyStoreTrustManager,
        // then wrapped so that _trustAllCerts and the CN suffix rule can change the result.
        MultiKeyStoreTrustManager ourTrustManager = new MultiKeyStoreTrustManager(keyStore);
        SimpleX509TrustManager x509tm = new SimpleX509TrustManager(ourTrustManager, _trustAllCerts);
        x509tm.setRequireInCN(_requireCNSuffix);
        
        TrustManager[] tms = new TrustManager[]{x509tm};
        ctx.init(null, tms, null);
        SSLSocketFactory sf = ctx.getSocketFactory();
        secCn.setSSLSocketFactory(sf);
        secCn.setHostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String host, SSLSession sslSession) {
                // With _trustAllCerts set, any host name is accepted; otherwise the requested host
                // must match the session's peer host, ignoring case.
                if(_trustAllCerts) {
                    return true;
                }
                return host.equalsIgnoreCase(sslSession.getPeerHost());
            }
        });
        return secCn;
    }
    
    public InputStream getInputStream() throws IOException {
        // Each call checks the status again, so a non-200 reply throws here before any body is
        // returned.
        parseResponse();
        return _cn.getInputStream();
    }
    
    /**
     * Only HTTP connections are closed; before any connect or for other protocols this does
     * nothing.
     */
    public void disconnect() {
        if(_cn instanceof HttpURLConnection)
            ((HttpURLConnection)_cn).disconnect();
    }
    
    private void tryParseResponse() {
        // Errors are dropped, so on failure the getters return whatever the fields already held
        // (null or zero for a fresh agent).
        if(!_responseParsed)
            try {
                parseResponse();
            } catch (IOException ex) {
            }
    }
    
    private void parseResponse() throws IOException {
        LOG.log(Level.FINE, "{0} Parse response", new Object[]{getHash()});
        if(_cn instanceof HttpURLConnection) {
            HttpURLConnection httpCn = (HttpURLConnection) _cn;
            // Any status other than 200 is an error, including other 2xx codes such as 204;
            // redirects are mostly followed before this point because of the constructor setting.
            int response = httpCn.getResponseCode(); // This line connects (if not connected)
            if(response != HttpURLConnection.HTTP_OK)
                throw new IOException("Unexpected HTTP response: " + response);
        }

        // Returns -1 when the server sends no Content-Length, for example with chunked transfer.
        _contentLength = _cn.getContentLength();
        _contentEncoding = _cn.getContentEncoding();

        String charset = null;
        String contentType = _cn.getContentType();
        if (contentType != null) {
            // For example "text/html; charset=UTF-8" splits into "text/html" and " charset=UTF-8";
            // the first becomes the MIME type and the loop takes "UTF-8", keeping any quotes as
            // they are and stopping at the first charset parameter.
            String[] params = contentType.split(";");
            _mimeType = params[0].trim();
            for (int i = 1; i < params.length && charset == null; i++) {
                String param = params[i].trim();
                int idx = param.toLowerCase().indexOf("charset=");
                if (idx != -1) {
                    charset = param.substring(idx + 8);
                }
            }
        }
        _characterSet = charset;
    }

    
    public URL getLocation() {
        URL ret = null;
        // Needs a prior connect; the result is null when the header is absent or not an absolute
        // URL, since a relative value makes the URL constructor throw.
        String location = _cn.getHeaderField("Location");
        if(location != null)
            try {
                ret = new URL(location);
        } catch (MalformedURLException ex) {
        }
        return ret;
    }
    
    private Object readStream(int contentLength, InputStream in, String characterSet) throws IOException {
        int min = Math.max(1024, Math.max(contentLength, in.available()));
        byte[] current = new byte[min];
        byte[] all = null;
        int bread = in.read(current);
        while (bread != -1) {
            if (all == null) {
                all = current;
                current = new byte[min];
            } else {
                int oldLen = all.length;
                byte[] oldAll = all;
                all = new byte[oldLen + bread];
                System.arraycopy(oldAll, 0, all, 0, oldLen);
                System.arraycopy(current, 0, all, oldLen, bread);
            }
            bread = in.read(current);
        }
        if (characterSet == null)
            return all;
        else {
            try {
                return new String(all, characterSet);
            } catch (UnsupportedEncodingException ex) {
                return all;
            }
        }
    }

    public int getReadTimeout() {
        return _readTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this._readTimeout = readTimeout;
    }
    
    public int getConnectTimeout() {
        return _connectTimeout;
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

    private String getDefaultUserAgent() {
        String productName = System.getProperty("elnero.product-name");
        String version = System.getProperty("elnero.version");
        String buildNum = System.getProperty("elnero.buildnumber");
        String os = System.getProperty("os.name");
        String osVer = System.getProperty("os.version");
        // Gives, for example, "App v1.2.345 ; Linux 5.x"; system properties that are not set show
        // up as the text null.
        return String.format("%s v%s.%s ; %s %s", productName, version, buildNum, os, osVer);        
    }

    /**
     * Set the required common name suffix for the server certificate
     * @param find The string to look for in the CN, null to disable.
     */
    public void setRequireCNSuffix(String find) {
        _requireCNSuffix = find;
    }
    
    public String getRequireCNSuffix() {
        return _requireCNSuffix;
    }

    public void setAcceptEncoding(String encoding) {
        _acceptEncoding = encoding;
    }
    
    /**
     * Opens a separate short-lived connection that does not touch _cn, using the same trust
     * settings, so it can be called before or between requests.
     */
    public X509Certificate getServerCertificate() throws IOException, GeneralSecurityException {
        X509Certificate x509cert = null;
        URLConnection cn = _url.openConnection();
        if(cn instanceof HttpURLConnection) {
            HttpURLConnection httpCn = (HttpURLConnection) cn;
            try {
                if(cn instanceof HttpsURLConnection) {
                    HttpsURLConnection secCn = configureHttpsConnection(cn);
                    secCn.connect();
                    Certificate cert[] = secCn.getServerCertificates();
                    // Only the first certificate in the chain, the server's own, is returned; the
                    // result is null for plain HTTP, other protocols or a non-X.509 certificate.
                    if(cert != null && cert.length > 0 && cert[0] instanceof X509Certificate) {
                        x509cert = ((X509Certificate) cert[0]);
                    }
                }
            } finally {
                httpCn.disconnect();
            }
        }
        
        return x509cert;
    }

    private String getHash() {
        // Uses the base-36 identity hash to tell log lines from different agents apart, for
        // example 35 becomes "Z"; it returns an empty string when FINE logging is off, so the work
        // is skipped.
        return (LOG.isLoggable(Level.FINE)) ? Integer.toString(System.identityHashCode(this), 36).toUpperCase() : "";
    }
}
