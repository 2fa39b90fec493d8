/*
 * Talks to a transform server over HTTP: builds command URLs from transformApp, sends GET or POST
 * requests through HttpAgent, and turns replies into ElneroMessageWrapper results or raw values.
 * listTransforms caches transform lists per URL, and doGet sets a per-thread flag that keeps
 * certificate rejections out of that cache. doTransform builds a run URL, checks the certificate,
 * posts the input message and reads a reply that may be gzip-compressed. Every request disconnects
 * its agent in a finally block. I/O and parsing failures become ProxyException, with a message
 * that depends on whether the cause is an SSLException.
 */
package com.dalnono.elnero.transform.protocol.v2api.proxy;

import com.dalnono.elnero.certificates.BlacklistedCertificateException;
import com.dalnono.elnero.certificates.CertificateNeedValidationException;
import com.dalnono.elnero.certificates.HttpAgent;
import com.dalnono.elnero.certificates.NoTrustedCertificateChainFoundException;
import com.dalnono.elnero.licensing.LicenseManager;
import com.dalnono.elnero.transform.protocol.api.ProxyException;
import com.dalnono.elnero.transform.protocol.api.proxy.HttpProxy;
import com.dalnono.elnero.transform.protocol.v2api.messaging.CanceledMessage;
import com.dalnono.elnero.transform.protocol.v2api.messaging.ExceptionResponse;
import com.dalnono.elnero.transform.protocol.v2api.messaging.ElneroMessageInputStream;
import com.dalnono.elnero.transform.protocol.v2api.messaging.ElneroMessageWrapper;
import com.dalnono.elnero.transform.protocol.v2api.messaging.MessagingHelper;
import com.dalnono.elnero.transform.protocol.v2api.messaging.Proxy;
import com.dalnono.elnero.transform.protocol.v2api.messaging.TransformResponseNonBody;
import com.dalnono.elnero.transform.protocol.v2api.messaging.V2ListTransformsCache;
import com.dalnono.elnero.transform.runner.api.TransformRunRequestDecorator;
import com.dalnono.elnero.util.StringUtilities;
import com.dalnono.elnero.util.Version;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLException;

public class V2HttpProxy extends HttpProxy implements Proxy {
    private static final Logger LOG = Logger.getLogger(V2HttpProxy.class.getName());
    /**
     * Set by doGet only when the certificate check rejects the server, and read and cleared by
     * listTransforms around its doGet call. Being per-thread, it lets concurrent listTransforms
     * calls on other threads run without seeing each other's result.
     */
    private static final ThreadLocal<Boolean> CERTIFICATE_REJECTED = new ThreadLocal<Boolean>();
    /**
     * Optional proxy settings; null when the one-argument constructor is used.
     */
    private ProxySettings _proxy;
    
    public V2HttpProxy(String transformApplication) {
        this(transformApplication, null);
    }
    
    public V2HttpProxy(String transformApplication, ProxySettings proxy) {
        super(transformApplication);
        _proxy = proxy;
    }

    public ProxySettings getProxySettings() {
        return _proxy;
    }

    public void setProxySettings(ProxySettings settings) {
        _proxy = settings;
    }
    
    private URL getRunRequestUrl(StringBuilder runRequestUrlStringBuilder) throws MalformedURLException {
        // The built string goes through TransformRunRequestDecorator.decorate before it is parsed.
        // A MalformedURLException here is an IOException, so doTransform reports it as a
        // connection problem.
        URL url = new URL(TransformRunRequestDecorator.decorate(runRequestUrlStringBuilder.toString()));
        return url;
    }

    private StringBuilder getRunRequestUrlStringBuilder(String transform, String key) {
        StringBuilder url = new StringBuilder(transformApp);
        url.append("?Command=_RUN&TransformToRun=");
        url.append(transform);
        if (!StringUtilities.isNullOrEmpty(key)) {
            url.append("&Key=");
            url.append(key);
        }
        Version version = Version.getCurrent();
        url.append("&OEM=");
        url.append(version.getOem());
        return url;
    }
    
    @Override
    public ElneroMessageWrapper listTransforms(boolean httpsOnly) throws ProxyException, CertificateNeedValidationException {
        String url = transformApp + "?Command=_TRANSFORMS";
        // The cache is keyed by the full _TRANSFORMS URL, so each transformApp gets its own entry,
        // and a hit skips the network entirely.
        ElneroMessageWrapper wrapper = V2ListTransformsCache.get(url);
        
        if (wrapper == null) {
            String acceptContentType = null;
            
            // Clearing the flag before the call makes sure a value left over from an earlier call
            // on this thread cannot mark this result as rejected. Clearing it again afterwards
            // leaves nothing behind for later work on the thread.
            CERTIFICATE_REJECTED.remove();
            wrapper = doGet(url, httpsOnly);
            boolean rejected = Boolean.TRUE.equals(CERTIFICATE_REJECTED.get());
            CERTIFICATE_REJECTED.remove();
            // A null result from doGet, or a certificate rejection, is not cached, so the next
            // call tries the server again.
            if (wrapper != null && !rejected) {
                V2ListTransformsCache.put(url, wrapper);
            }
        }        
        
        return wrapper;
    }

    private ElneroMessageWrapper doGet(String url, boolean httpsOnly) throws ProxyException, CertificateNeedValidationException {
        ElneroMessageWrapper result = null;
        
        HttpAgent agent = null;
        try {
            LOG.log(Level.FINE, "Get from {0}", url);
            agent = new HttpAgent(new URL(url));
            // Connect and read timeouts are both fixed at 30 * 1000 = 30000 here. doTransform, by
            // contrast, takes its timeout from the caller.
            agent.setConnectTimeout(30 * 1000);
            agent.setReadTimeout(30 * 1000);
            agent.setAcceptEncoding("gzip");
            try {
                // A certificate rejection does not throw to the caller. It comes back as a wrapper
                // around an ExceptionResponse, and the thread-local flag tells listTransforms not
                // to cache it. The agent is still disconnected by the finally block on this early
                // return.
                createExceptionFromCertificateActionIfPresent(agent, url, httpsOnly);
            } catch (NoTrustedCertificateChainFoundException | BlacklistedCertificateException ex) {
                CERTIFICATE_REJECTED.set(Boolean.TRUE);
                return new ElneroMessageWrapper(new ExceptionResponse(ex));
            }
            agent.doGet();
            
            // The content encoding is handed to MessagingHelper.read, which is expected to deal
            // with gzip. doTransform instead unwraps gzip itself.
            result = MessagingHelper.read(agent.getInputStream(), agent.getContentEncoding());
            
            if (LOG.isLoggable(Level.FINE)) {
                LOG.fine(MessagingHelper.toString(result));
            }
        } catch (CertificateNeedValidationException ex) {
            // This handler comes first, so the exception reaches the caller unwrapped instead of
            // being turned into a ProxyException by the handlers below.
            throw ex;
        } catch (IOException ex) {
            String msg = "HTTP error for " + url +  ": " + ex.getMessage();
            // SSL failures keep the URL-bearing "HTTP error" text. Any other IOException is
            // replaced with a hint to check network and proxy settings, and that message does not
            // include the URL.
            if (!(ex instanceof SSLException)) {
                msg = "IOException connection problem: " + 
                        String.format("%s. Please check your network and proxy settings.",
                                ex.getMessage());
            }
            throw new ProxyException(msg, ex);
        } catch (Exception ex) {
            throw new ProxyException("Message parsing exception for " + url + ": " + ex.getMessage(), ex);
        } finally {
            if (agent != null) {
                agent.disconnect();
            }
        }        
        return result;
    }

    /**
     * Shared by all instances and advanced only by createTestResponse, which uses it to rotate
     * through its canned replies.
     */
    private static int count = 0;

    @Override
    public ElneroMessageWrapper doTransform(String transform, ElneroMessageWrapper input, String key, int timeout) throws ProxyException {
        
        if (LOG.isLoggable(Level.FINE)) {
            LOG.log(Level.FINE, "--==<Transform input>==--\n{0}", MessagingHelper.toString(input));
        }
        
        ElneroMessageWrapper result = null;
        HttpAgent agent = null;
        InputStream is = null;
        OutputStream os = null;
        
        // When LicenseManager.A().F() returns a non-empty value, the key is dropped from the URL,
        // and that value is passed to setAccessToken below instead.
        String accessToken = LicenseManager.A().F();
        if (!StringUtilities.isNullOrEmpty(accessToken)) {
            key = null;
        }
        
        StringBuilder urlStringBuilder = getRunRequestUrlStringBuilder(transform, key);
        try {

            URL url = getRunRequestUrl(urlStringBuilder);
            // the key is masked so it does not end up in the log
            LOG.log(Level.FINE, "Transform request url: {0}",
                    StringUtilities.isNullOrEmpty(key) ? url : url.toString().replace(key, "***"));
            agent = new HttpAgent(url);
            agent.setAcceptEncoding("gzip");
            // The caller's timeout applies to both connecting and reading.
            agent.setConnectTimeout(timeout);
            agent.setReadTimeout(timeout);
            agent.setAccessToken(accessToken);
            // A non-null message cancels the transform before anything is posted. The finally
            // block still disconnects the agent.
            String msg = checkValidCertificate(agent);
            if (msg != null) {
                return new CanceledMessage(msg);
            }
            boolean TEST_RESPONSE = false;
            if (!TEST_RESPONSE) {

                // The input message is written to the POST body before any response header, such
                // as the content encoding, is read.
                os = agent.doPost("text/xml");
                MessagingHelper.write(input, os);

                String encoding = agent.getContentEncoding();
                // A substring test, so any encoding value containing "gzip" gets the
                // GZIPInputStream wrapper.
                if (encoding != null && encoding.contains("gzip")) {
                    is = new GZIPInputStream(agent.getInputStream());
                } else {
                    is = agent.getInputStream();
                }
                is = new ElneroMessageInputStream(is);
                result = MessagingHelper.read(is);
                
                // The HTTP status is attached after the body has been parsed, so callers can see
                // it next to the message content.
                result.setTransformResponseNonBody(new TransformResponseNonBody(agent.getResponseCode()));
            } else {
                is = createTestResponse();
                result = MessagingHelper.read(is);
            }


            if (LOG.isLoggable(Level.FINE)) {
                LOG.log(Level.FINE, "--==<Transform result>==--\n{0}", MessagingHelper.toString(result));
            }
        } catch (NoTrustedCertificateChainFoundException ex) {
            // This handler comes before the IOException handler, so a missing trusted chain gives
            // a CanceledMessage instead of a ProxyException.
            return new CanceledMessage("Transform canceled, no trusted certificate chain found");
        } catch (IOException ex) {
            String msg = "HTTP error: " + ex.getMessage();
            if (!(ex instanceof SSLException)) {
                msg = "IOException connection problem: " + 
                        String.format("%s. Please check your network and proxy settings.",
                                ex.getMessage());
            }
            throw new ProxyException(msg, ex);
        } catch (Exception ex) {
            throw new ProxyException("Message parsing exception: " + ex.getMessage(), ex);
        } finally {
            if (agent != null) {
                agent.disconnect();
            }
            // Close failures are only logged at INFO. This way they never replace the result being
            // returned or the exception already in flight.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                    Logger.getLogger(V2HttpProxy.class.getName()).log(Level.INFO, null, ex);
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ex) {
                    Logger.getLogger(V2HttpProxy.class.getName()).log(Level.INFO, null, ex);
                }
            }
        }
        
        return result;
    }

    /**
     * Returns a canned reply chosen by the shared counter. On every sixth call (count % 6 == 0)
     * the reply has empty entities. Otherwise the remainder picks the UIMessage type: 1, 2 and 3
     * give FatalError, 4 gives PartialError, and 5 gives Inform. Remainders 2 and 3 also replace
     * the default message text.
     */
    private InputStream createTestResponse() {
        InputStream is;
        if (++count % 6 == 0) {
            is = new ByteArrayInputStream(("<ElneroMessage>\n"
                    + "   <ElneroTransformResponseMessage>\n"
                    + "      <Entities>\n"
                    + "      </Entities>\n"
                    + "   </ElneroTransformResponseMessage>\n"
                    + "</ElneroMessage>").getBytes(StandardCharsets.UTF_8));
        } else {
            String msgContent = "<![CDATA[" +
            "             You have reached the quota limit for " +
            "             <b>Pipl</b> of 200 transform runs/ month.<br><br>" +
            "Your quota will be " + 
            "             reset on 12.01.2022. You can buy additional calls from the link: " + 
            "             <a href='https://vendor.example/data-source'>here</a> or " + 
            "             <a href='http://vendor.example/data-source'>here</a> or\n" + 
            "              https://vendor.example/data-source or http://vendor.example/data-source or \n" + 
            "             <a href='https://www.vendor.example/data-source'>here</a> or " + 
            "             <a href='http://www.vendor.example/data-source'>here</a> or\n" + 
            "             https://www.vendor.example/data-source or http://www.vendor.example/data-source or\n" + 
            "             send an email to support@vendor.example or \n" + 
            "             send an email to <a href='support@vendor.example'>here</a> or\n" + 
            "             send an email to <a href='mailto:support@vendor.example'>here</a>" +
            "         ]]>";
            String msgType;
            switch (count % 6) {
                case 1:
                    msgType = "FatalError";
                    break;
                case 2:
                    msgType = "FatalError";
                    msgContent = "This is a test message of type '" + msgType + "'\n---This is another line of the same message";
                    break;
                case 3:
                    msgType = "FatalError";
                    msgContent = "<![CDATA[<h4>This is a test message of type</h4>]]> '" + msgType + "'\n---This is another line of the same message";
                    break;
                case 4:
                    msgType = "PartialError";
                    break;
                default:
                    msgType = "Inform";
                    break;
            }
            is = new ByteArrayInputStream(("<ElneroMessage>\n"
                    + "   <ElneroTransformResponseMessage>\n"
                    + "      <Entities/>\n"
                    + "      <UIMessages>\n"
                    + "         <UIMessage MessageType='" + msgType + "'>"
                    + msgContent + ""
                    + "          </UIMessage>\n"
                    + "      </UIMessages>\n"
                    + "      <AdditionalInfo>\n"
                    + "            <Buttons>\n"
                    + "                <Button id='buyWebSite' text='Buy more' url='https://www.vendor.example/transform-hub/'/>\n"
                    + "                <Button id='dummy' text='Do nothing'/>\n"
                    + "            </Buttons>\n"
                    + "      </AdditionalInfo>\n"
                    + "   </ElneroTransformResponseMessage>\n"
                    + "</ElneroMessage>").getBytes(StandardCharsets.UTF_8));
        }
        return is;
    }
    @Override
    public int getLoad() throws ProxyException {
        HttpAgent agent = null;
        int result = 0;
        try {
            // The _PERFORMANCE reply body is expected to be a plain integer. Text that does not
            // parse throws NumberFormatException, which the generic handler reports as a message
            // parsing exception.
            agent = new HttpAgent(new URL(transformApp + "?Command=_PERFORMANCE"));
            agent.doGet();
            String content = agent.getContentAsString();
            result = Integer.parseInt(content);
        } catch (IOException ex) {
            String msg = "HTTP error: " + ex.getMessage();
            if (!(ex instanceof SSLException)) {
                msg = "IOException connection problem: "
                        + String.format("%s. Please check your network and proxy settings.",
                                ex.getMessage());
            }
            throw new ProxyException(msg, ex);
        } catch (Exception ex) {
            throw new ProxyException("Message parsing exception: " + ex.getMessage(), ex);
        } finally {
            if (agent != null) {
                agent.disconnect();
            }
        }
        return result;
    }

    @Override
    public byte[] getMtzConfig() throws ProxyException {
        HttpAgent agent = null;
        byte[] result = null;
        try {
            // The _CONFIG reply is returned as raw bytes without any parsing, so only I/O errors
            // and errors raised by the agent can lead to a ProxyException here.
            agent = new HttpAgent(new URL(transformApp + "?Command=_CONFIG"));
            agent.doGet();
            result = agent.getContentAsBytes();
        } catch (IOException ex) {
            String msg = "HTTP error: " + ex.getMessage();
            if (!(ex instanceof SSLException)) {
                msg = "IOException connection problem: "
                        + String.format("%s. Please check your network and proxy settings.",
                                ex.getMessage());
            }
            throw new ProxyException(msg, ex);
        } catch (Exception ex) {
            throw new ProxyException("Message parsing exception: " + ex.getMessage(), ex);
        } finally {
            if (agent != null) {
                agent.disconnect();
            }
        }
        return result;
    }
}
