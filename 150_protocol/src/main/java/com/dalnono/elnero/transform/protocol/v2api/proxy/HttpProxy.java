/*
 * Talks to a transform server over HTTP by appending a Command query parameter to the configured
 * application URL. Listing transforms and discovery both go through doGet, which hands the
 * response and its Content-Encoding to MessagingHelper. Running a transform posts the request
 * message as text/xml to a _RUN URL, unwraps gzip itself, and reads the reply through
 * ElneroMessageInputStream. The load query parses the plain-text body as an integer. The user
 * agent set on the instance is applied to every request, and each call opens and disconnects its
 * own HttpAgent.
 */
package com.dalnono.elnero.transform.protocol.v2api.proxy;

import com.dalnono.elnero.transform.protocol.v2api.messaging.ElneroMessageInputStream;
import com.dalnono.elnero.transform.protocol.v2api.messaging.ElneroMessageWrapper;
import com.dalnono.elnero.transform.protocol.v2api.messaging.MessagingHelper;
import com.dalnono.elnero.transform.protocol.v2api.messaging.Proxy;
import com.dalnono.elnero.transform.protocol.v2api.messaging.ProxyException;
import com.dalnono.elnero.transform.runner.api.TransformRunRequestDecorator;
import com.dalnono.elnero.util.StringUtilities;
import com.dalnono.elnero.util.http.HttpAgent;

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
import java.util.zip.GZIPInputStream;

/**
 * Proxy implementation using a TransformApplication to connect to the transform
 * server.
 */
public class HttpProxy implements Proxy {
    private static final boolean DEBUG = false;
    /**
     * Base URL of the transform application; every request URL begins with it, and commands are
     * appended directly starting with "?".
     */
    private String _transformApp;
    /**
     * Null until setUserAgent is called; read on every request.
     */
    private String _userAgent;
    private ProxySettings _proxy;

    public HttpProxy(String transformApp) {
        // Delegates with null proxy settings.
        this(transformApp, null);
    }

    public HttpProxy(String transformApp, ProxySettings proxy) {
        _transformApp = transformApp;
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

    private URL getRunRequestUrl(String transformName, String key, String seed) throws MalformedURLException {
        StringBuilder sb = new StringBuilder(_transformApp);
        sb.append("?Command=_RUN");
        sb.append("&TransformToRun=");
        sb.append(transformName);
        // The Key parameter is left out entirely when the key is null or empty.
        if (!StringUtilities.isNullOrEmpty(key)) {
            sb.append("&Key=");
            sb.append(key);
        }
        sb.append("&OEM=");
        // OEM is always sent, with an empty value when the system property is unset.
        sb.append(System.getProperty("elnero.oem", ""));

        // The finished string goes through TransformRunRequestDecorator with the seed before the
        // URL is created.
        return new URL(TransformRunRequestDecorator.decorate(sb.toString(), seed));
    }

    @Override
    public ElneroMessageWrapper listTransforms() throws ProxyException {
        return doGet(_transformApp + "?Command=_TRANSFORMS");
    }

    /**
     * Uses fixed 30000 connect and read timeouts and asks for gzip, but leaves any decoding to
     * MessagingHelper.read via the Content-Encoding it passes. An IOException becomes a
     * ProxyException prefixed "HTTP error"; any other exception becomes "Message parsing
     * exception". In both cases the URL is printed first.
     */
    private ElneroMessageWrapper doGet(String url) throws ProxyException {
        InputStream wrappedInput = null;
        HttpAgent agent = null;

        try {
            agent = new HttpAgent(new URL(url));
            agent.setUserAgent(getUserAgent());
            agent.setConnectTimeout(30000);
            agent.setReadTimeout(30000);
            agent.setAcceptEncoding("gzip");
            agent.doGet();

            wrappedInput = agent.getInputStream();

            return MessagingHelper.read(wrappedInput, agent.getContentEncoding());
        } catch (IOException ioe) {
            System.out.println("Error url: " + url);
            ioe.printStackTrace();
            throw new ProxyException("HTTP error: " + ioe.getMessage(), ioe);
        } catch (Exception ex) {
            System.out.println("Error url: " + url);
            ex.printStackTrace();
            throw new ProxyException("Message parsing exception: " + ex.getMessage(), ex);
        } finally {
            // The agent is still null when building the URL threw, so there is nothing to
            // disconnect.
            if (agent != null) {
                agent.disconnect();
            }
        }
    }

    @Override
    public ElneroMessageWrapper doTransform(String transformName, ElneroMessageWrapper request, String key, String seed, int timeout) throws ProxyException {
        HttpAgent agent = null;
        OutputStream output = null;
        InputStream stream = null;

        try {
            URL url = getRunRequestUrl(transformName, key, seed);

            agent = new HttpAgent(url);
            agent.setUserAgent(getUserAgent());
            agent.setAcceptEncoding("gzip");
            agent.setConnectTimeout(timeout);
            agent.setReadTimeout(timeout);
            // Certificates are not blanket-trusted here, and the agent is told to require the
            // given CN suffix.
            agent.setTrustAllCerts(false);
            agent.setRequireCNSuffix(".vendor.example");

            output = agent.doPost("text/xml");

            MessagingHelper.write(request, output);

            String encoding = agent.getContentEncoding();

            // check if response is gzipped and extract
            if(encoding != null && encoding.contains("gzip")) {
                stream = new GZIPInputStream(agent.getInputStream());
            } else {
                stream = agent.getInputStream();
            }

            // Unlike doGet, the stream is wrapped here and read without passing an encoding.
            stream = new ElneroMessageInputStream(stream);

            return MessagingHelper.read(stream);
        } catch (IOException ioe) {
            ioe.printStackTrace();

            throw new ProxyException("HTTP error: " + ioe.getMessage(), ioe);
        } catch (Exception ex) {
            ex.printStackTrace();

            throw new ProxyException("Message parsing exception: " + ex.getMessage(), ex);
        } finally {
            if (agent != null) {
                agent.disconnect();
            }

            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ex) {
                    Logger.getLogger(HttpProxy.class.getName()).log(Level.INFO, null, ex);
                }
            }

            if (output != null) {
                try {
                    output.close();
                } catch (IOException ex) {
                    Logger.getLogger(HttpProxy.class.getName()).log(Level.INFO, null, ex);
                }
            }
        }
    }

    @Override
    public int getLoad() throws ProxyException {
        HttpAgent agent = null;
        int ret = 0;
        try {
            agent = new HttpAgent(new URL(_transformApp + "?Command=_PERFORMANCE"));
            agent.setUserAgent(getUserAgent());
            agent.doGet();
            ret = Integer.parseInt(agent.getContentAsString());
            return ret;
        } catch (IOException ioe) {
            throw new ProxyException("HTTP error: " + ioe.getMessage(), ioe);
        } catch (Exception ex) {
            throw new ProxyException("Message parsing exception: " + ex.getMessage(), ex);
        } finally {
            if (agent != null) {
                agent.disconnect();
            }
        }
    }

    @Override
    public ElneroMessageWrapper getDiscoveryInfo() throws ProxyException {
        return doGet(_transformApp);
    }

    /**
     * Decodes the stream as UTF-8 line by line and ends every line with "\n", so CRLF endings
     * become LF and a final unterminated line gains one. On a read error the exception is printed
     * and whatever text was gathered so far is returned.
     */
    private String toString(InputStream stream) {
        StringBuffer result = new StringBuffer();

        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(stream, "UTF-8"));

            String buffer = null;
            while ((buffer = br.readLine()) != null) {
                result.append(buffer);
                result.append("\n");
            }
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if(br != null) {
                try {
                    br.close();
                } catch(Exception e) {
                    // NOP
                }
            }
        }

        return result.toString();
    }
}
