/*
 * Carries out each Proxy operation as one HTTP exchange with the transform application at the base
 * address given to the constructor, and picks the operation with a Command query parameter.
 * Discovery and the transform list are fetched with GET and parsed into an ElneroMessageWrapper by
 * MessagingHelper. A transform run posts the serialized request as text/xml and parses the reply,
 * while the load query parses the reply body as an integer. Each call opens and disconnects its
 * own HttpAgent, and failures reach the caller as ProxyException.
 */
package com.dalnono.elnero.transform.protocol.v2.proxy;

import com.dalnono.elnero.transform.protocol.v2.messaging.ElneroMessageWrapper;
import com.dalnono.elnero.transform.protocol.v2.messaging.MessagingHelper;
import com.dalnono.elnero.util.StringUtilities;
import com.dalnono.elnero.util.ui.http.HttpAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HttpProxy implements Proxy {

    private String _transformApp;
    /**
     * Null until setUserAgent is called; its value is passed to every HttpAgent created
     * afterwards.
     */
    private String _userAgent;
    private ProxySettings _proxy;

    public HttpProxy(String app) {
        this(app, null);
    }

    public HttpProxy(String app, ProxySettings proxy) {
        _transformApp = app;
        _proxy = proxy;

    }

    public ProxySettings getProxySettings() {
        return _proxy;
    }

    public void setProxySettings(ProxySettings proxy) {
        _proxy = proxy;
    }

    public String getUserAgent() {
        return _userAgent;
    }

    public void setUserAgent(String userAgent) {
        _userAgent = userAgent;
    }

    /**
     * Appends the parameters to the base address as it stands, so the base must not already carry
     * a query string. With transform T and key k it yields
     * base?Command=_RUN&TransformToRun=T&Key=k. A null or empty key leaves out the Key parameter.
     */
    private URL getRunRequestUrl(String transform, String key) throws MalformedURLException {
        StringBuffer sb = new StringBuffer(_transformApp);
        sb.append("?Command=_RUN&TransformToRun=");
        sb.append(transform);

        if (!StringUtilities.isNullOrEmpty(key)) {
            sb.append("&Key=");
            sb.append(key);
        }

        URL url = new URL(sb.toString());
        return url;
    }

    @Override
    public ElneroMessageWrapper listTransforms() throws ProxyException {
        String cmd = _transformApp + "?Command=_TRANSFORMS";
        
        ElneroMessageWrapper ret = doGet(cmd);
        return ret;
    }

    /**
     * Sends a GET with 30-second connect and read timeouts and parses the body as a message. An
     * IOException becomes an "HTTP error" ProxyException, and any other exception, such as a parse
     * failure, becomes a "Message parsing exception". The connection is disconnected in every
     * case.
     */
    private ElneroMessageWrapper doGet(String cmd) throws ProxyException {
        InputStream is = null;
        HttpAgent httpClient = null;
        try {
            URL url = new URL(cmd);
            httpClient = new HttpAgent(url);
            httpClient.setUserAgent(getUserAgent());
            httpClient.setConnectTimeout(30000);
            httpClient.setReadTimeout(30000);
            httpClient.doGet();
            is = httpClient.getInputStream();
            ElneroMessageWrapper ret = MessagingHelper.read(is);
            
            return ret;
        } catch (IOException ex) {
            ex.printStackTrace();
            throw new ProxyException("HTTP error: " + ex.getMessage(), ex);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new ProxyException("Message parsing exception: " + ex.getMessage(), ex);
        } finally {
            if (httpClient != null) {
                httpClient.disconnect();
            }
        }
    }

    @Override
    public ElneroMessageWrapper doTransform(String transform, ElneroMessageWrapper request, String gameid) throws ProxyException {
        InputStream is = null;
        OutputStream os = null;
        HttpAgent httpClient = null;
        try {
            URL url = getRunRequestUrl(transform, gameid);
            httpClient = new HttpAgent(url);
            httpClient.setUserAgent(getUserAgent());
            // The request body must be written to the POST stream before the response stream is
            // opened and read.
            os = httpClient.doPost("text/xml");
            MessagingHelper.write(request, os);
            is = httpClient.getInputStream();
            ElneroMessageWrapper ret = MessagingHelper.read(is);
            return ret;
        } catch (IOException ex) {
            ex.printStackTrace();
            throw new ProxyException("HTTP error: " + ex.getMessage(), ex);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new ProxyException("Message parsing exception: " + ex.getMessage(), ex);
        } finally {
            // Failures while closing are only logged at INFO, so they never replace the returned
            // message or an exception already being thrown.
            if (httpClient != null) {
                httpClient.disconnect();
            }

            if (is != null) {
                try {
                    is.close();
                } catch (IOException ioe) {
                    Logger.getLogger(HttpProxy.class.getName()).log(Level.INFO, null, ioe);
                }
            }

            if (os != null) {
                try {
                    os.close();
                } catch (IOException ioe) {
                    Logger.getLogger(HttpProxy.class.getName()).log(Level.INFO, null, ioe);
                }
            }

        }
    }

    /**
     * Requests the _PERFORMANCE command and returns the body as an int. Integer.parseInt accepts
     * no surrounding whitespace: "42" gives 42, but "42\n" throws NumberFormatException, which
     * surfaces as a "Message parsing exception".
     */
    @Override
    public int getLoad() throws ProxyException {
        HttpAgent httpClient = null;
        int retval = 0;

        try {
            URL url = new URL(_transformApp + "?Command=_PERFORMANCE");
            httpClient = new HttpAgent(url);
            httpClient.setUserAgent(getUserAgent());
            httpClient.doGet();
            String str = httpClient.getContentAsString();
            retval = Integer.parseInt(str);
            return retval;
        } catch (IOException ex) {
            throw new ProxyException("HTTP error: " + ex.getMessage(), ex);
        } catch (Exception ex) {
            throw new ProxyException("Message parsing exception: " + ex.getMessage(), ex);
        } finally {
            if (httpClient != null) {
                httpClient.disconnect();
            }
        }

    }

    @Override
    public ElneroMessageWrapper getDiscoveryInfo() throws ProxyException {
        // Discovery uses the bare base address with no Command parameter, through the same GET
        // path as listTransforms.
        String url = _transformApp;
        ElneroMessageWrapper m = doGet(url);
        return m;
    }

    /**
     * Decodes the stream as UTF-8 line by line and ends each line with "\n", so CRLF input comes
     * back with LF endings and a final newline. On a read error the text read so far is returned.
     */
    private String toString(InputStream is) {
        String ret = "";
        StringBuffer sb = new StringBuffer();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line = null;
            while ((line = br.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Exception ex) {
                }
            }
        }
        ret = sb.toString();
        return ret;
    }
}
