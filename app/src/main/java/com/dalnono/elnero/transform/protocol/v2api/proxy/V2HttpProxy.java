/*
 * Implements version 2.0 of the transform protocol over HTTP(S) using HttpAgent. It can list
 * transforms (cached per URL in V2ListTransformsCache), run a transform by posting a message and
 * parsing the reply, read the server's load as an integer, and download a configuration blob as
 * raw bytes. Each request method creates its own agent and a fresh trace id, sets the
 * protocol-version, traceparent and optional Cloudflare headers, and disconnects the agent in a
 * finally block; all but getLoad also add headers from TransformsAuthHeaders. IO failures become
 * ProxyException, and non-SSL ones carry the trace id in the message. Certificate problems are
 * handled per method: they are rethrown, returned as an ExceptionResponse message, or returned as
 * a CanceledMessage.
 */
package com.dalnono.elnero.transform.protocol.v2api.proxy;

import com.dalnono.elnero.certificates.BlacklistedCertificateException;
import com.dalnono.elnero.certificates.CertificateNeedValidationException;
import com.dalnono.elnero.certificates.HttpAgent;
import com.dalnono.elnero.certificates.NoTrustedCertificateChainFoundException;
import com.dalnono.elnero.transform.descriptor.TransformApiKeyProvider;
import com.dalnono.elnero.transform.protocol.v2.proxy.ProxyException;
import com.dalnono.elnero.transform.protocol.api.proxy.HttpProxy;
import com.dalnono.elnero.transform.protocol.api.proxy.TransformsAuthHeaders;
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
import com.dalnono.elnero.util.TraceContextId;
import com.dalnono.elnero.util.Version;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLException;

/**
 * Talks version 2.0 of the transform protocol over HTTP(S) to the server whose base URL is
 * transformApp.
 */
public class V2HttpProxy extends HttpProxy implements Proxy {
    private static final Logger LOG = Logger.getLogger(V2HttpProxy.class.getName());

    private ProxySettings _proxy;
    /**
     * Read only by doTransform; a null or empty value means the OAuth token header is left off.
     */
    private String encodedOAuthToken;

    /**
     * The value is read each time doTransform builds its headers, so a new token applies to the
     * next run.
     */
    public void setEncodedOAuthToken(String encodedOAuthToken) {
        this.encodedOAuthToken = encodedOAuthToken;
    }

    /**
     * Sent as the elnero-protocol-version header on every request and passed to the superclass.
     */
    private static String V2_PROTOCOL = "2.0";

    /**
     * Leaves the proxy settings null; setProxySettings can supply them later.
     */
    public V2HttpProxy(String transformApplication) {
        this(transformApplication, null);
    }

    /**
     * The base URL goes to the superclass together with the protocol version; each request below
     * appends its own query to the inherited transformApp.
     */
    public V2HttpProxy(String transformApplication, ProxySettings proxySettings) {
        super(transformApplication, V2_PROTOCOL);
        _proxy = proxySettings;
    }

    public ProxySettings getProxySettings() {
        return _proxy;
    }

    public void setProxySettings(ProxySettings proxy) {
        _proxy = proxy;
    }

    /**
     * The built text passes through TransformRunRequestDecorator.decorate before parsing, so the
     * final URL can differ from the builder's text. MalformedURLException is an IOException, so a
     * bad result reaches the caller through doTransform's IOException branch, with the network
     * hint added.
     */
    private URL getRunRequestUrl(StringBuilder runRequestUrlStringBuilder) throws MalformedURLException {
        return new URL(TransformRunRequestDecorator.decorate(runRequestUrlStringBuilder.toString()));
    }

    private StringBuilder getRunRequestUrlStringBuilder(String transform, String oauthKey) {
        StringBuilder runRequestUrlStringBuilder = new StringBuilder(transformApp);
        runRequestUrlStringBuilder.append("?Command=_RUN&TransformToRun=");
        // The transform name and key are appended as given, without URL encoding.
        runRequestUrlStringBuilder.append(transform);
        // The Key parameter is left out for a null or empty key.
        if (!StringUtilities.isNullOrEmpty(oauthKey)) {
            runRequestUrlStringBuilder.append("&Key=");
            runRequestUrlStringBuilder.append(oauthKey);
        }
        // The OEM value is read from Version.getCurrent on every build, so it reflects the current
        // version at call time.
        Version version = Version.getCurrent();
        runRequestUrlStringBuilder.append("&OEM=");
        runRequestUrlStringBuilder.append(version.getOem());
        return runRequestUrlStringBuilder;
    }

    /**
     * Returns the transform list either from the shared cache or from a fresh GET; the final true
     * lets HttpAgent try a greater protocol version.
     */
    @Override
    public ElneroMessageWrapper listTransforms(boolean useCache, int timeout, boolean suppressConfigHeaderCheck) throws ProxyException, CertificateNeedValidationException {
        // With the flag off, the bare base URL is requested, so both forms are cached under
        // different keys.
        String url = transformApp + (suppressConfigHeaderCheck ? "?Command=_TRANSFORMS" : "");
        // A cache hit skips the network call entirely, including certificate checks.
        ElneroMessageWrapper result = V2ListTransformsCache.get(url);
        if (result == null) {
            // The useCache argument is passed on as useHttpsOnly to doGet.
            result = doGet(url, useCache, timeout, true);
            // A null result is not cached, so the next call tries the server again.
            if (result != null) {
                V2ListTransformsCache.put(url, result);
            }
        }
        return result;
    }

    /**
     * Performs an authenticated GET and parses the body as a Elnero message; the agent is always
     * disconnected afterwards.
     */
    private ElneroMessageWrapper doGet(String url, boolean useHttpsOnly, int timeout, boolean tryGreaterVersion)
            throws ProxyException, CertificateNeedValidationException {
        ElneroMessageWrapper result = null;
        HttpAgent agent = null;
        // One trace id per request; it goes both into the traceparent header and into every log
        // and error message, so they can be matched.
        String traceId = TraceContextId.create().toString();
        try {
            LOG.log(Level.FINE, "Get from {0} with trace context id: {1}", new Object[]{url, traceId});
            // The connect and read timeouts share one value. gzip is requested, and the reported
            // content encoding is later passed to MessagingHelper.read with the stream.
            agent = new HttpAgent(new URL(url));
            agent.setConnectTimeout(timeout);
            agent.setReadTimeout(timeout);
            agent.setAcceptEncoding("gzip");
            // The auth lookup is keyed by the full request URL, including any ?Command=_TRANSFORMS
            // query.
            TransformsAuthHeaders auth = TransformsAuthHeaders.getAuthHeaders(url.toString());
            String accessToken = auth.getAccessToken();
            Map<String, String> additionalHeaders = auth.getAdditionalAuthHeaders();
            
            agent.setAccessToken(accessToken);
            for (Map.Entry<String, String> entry : additionalHeaders.entrySet()) {
                agent.setRequestHeader(entry.getKey(), entry.getValue());
            }
            
            try {
                // Certificate checks run before the protocol headers are added, so a rejected
                // certificate returns early without sending the request.
                createExceptionFromCertificateActionIfPresent(agent, url, useHttpsOnly);
            } catch (NoTrustedCertificateChainFoundException | BlacklistedCertificateException ex) {
                LOG.log(Level.WARNING, String.format("Not trusted/blacklisted certificate error for GET request for URL: %s with trace context id: %s", url, traceId));
                // Return the certificate exception as a message so that it is stored in the cache
                return new ElneroMessageWrapper(new ExceptionResponse(ex));
            }
            agent.setRequestHeader("traceparent", traceId);
            agent.setRequestHeader("elnero-protocol-version", V2_PROTOCOL);
            // The default TransformApiKeyProvider chooses the API key per URL.
            agent.setRequestHeader("Elnero-API-Key", TransformApiKeyProvider.getDefault().getKey(url));
            // The Cloudflare header is added only when the inherited getter returns a non-empty
            // value.
            String cfAccessToken = getCloudflareAccessToken();
            if (cfAccessToken != null && !cfAccessToken.isEmpty()) {
                agent.setRequestHeader("cf-access-token", cfAccessToken);
            }
            // tryGreaterVersion is forwarded unchanged. The parse step uses the agent's stream and
            // its content encoding, unlike doTransform, which unzips the stream itself.
            agent.doGet(true, tryGreaterVersion);
            result = MessagingHelper.read(agent.getInputStream(), agent.getContentEncoding());
            // The message is converted to text only when FINE logging is on, so the conversion
            // costs nothing otherwise.
            if (LOG.isLoggable(Level.FINE)) {
                LOG.fine(MessagingHelper.toString(result));
            }
        } catch (CertificateNeedValidationException ex) {
            LOG.log(Level.WARNING, String.format("Certificate error during GET request for URL: %s with trace context id: %s", url, traceId));
            throw ex;
        } catch (IOException ex) {
            // Example: a refused connection with trace id "abc" gives "IOException connection
            // problem: Connection refused. Please check your network and proxy settings. Trace
            // Context ID: abc". An SSLException keeps the form "HTTP error for <url>: <text>.
            // Trace Context ID: abc".
            String message = "HTTP error for "+url+": "+ex.getMessage() + ". Trace Context ID: " + traceId;
            if(!(ex instanceof SSLException)) {
                // Non-SSL failures get the network hint and the trace id; SSL failures keep the
                // URL and the raw message.
                message = String.format("%s. Please check your network and proxy settings.", ex.getMessage());
                message = "IOException connection problem: " + message;
                message = String.format("%s Trace Context ID: %s", message, traceId);
            }
            LOG.log(Level.WARNING, String.format("Error during GET request for URL: %s with trace context id: %s", url, traceId));
            throw new ProxyException(message, ex);
        } catch (Exception ex) {
            // Any other failure, including parse errors from MessagingHelper.read and runtime
            // exceptions, is wrapped with the URL and trace id.
            LOG.log(Level.WARNING, String.format("Message parsing exception for GET request for URL: %s with trace context id: %s", url, traceId));
            throw new ProxyException("Message parsing exception for "+url+": "+ex.getMessage() + ". Trace Context ID: " + traceId, ex);
        } finally {
            // The finally block also runs on the early return of a certificate ExceptionResponse,
            // so the agent is disconnected on that path too.
            if (agent != null) {
                agent.disconnect();
            }
        }
        return result;
    }
    
    /**
     * Counter that only createTestResponse uses to rotate its canned responses.
     */
    private static int count = 0;

    /**
     * Runs one transform. It posts the input message to the _RUN URL, parses the reply, and
     * attaches the HTTP response code to it. An untrusted chain or a failed certificate check
     * yields a CanceledMessage instead of an exception.
     */
    @Override
    public ElneroMessageWrapper doTransform(String transform, ElneroMessageWrapper input, String oauthKey, int timeout) throws ProxyException {
        if (LOG.isLoggable(Level.FINE)) {
            LOG.log(Level.FINE, "--==<Transform input>==--\n{0}", MessagingHelper.toString(input));
        }
        ElneroMessageWrapper result = null;
        HttpAgent agent = null;
        InputStream in = null;
        OutputStream out = null;
        
        // The run URL string is built before the try block, so a failure while building it is not
        // turned into a ProxyException.
        StringBuilder runRequestUrlStringBuilder = getRunRequestUrlStringBuilder(transform, oauthKey);
        String traceId = TraceContextId.create().toString();
        
        try {
            URL runRequestUrl = getRunRequestUrl(runRequestUrlStringBuilder);
            // The log line shows the base URL rather than the run URL, so the Key parameter in the
            // query stays out of the log.
            LOG.log(Level.INFO, "Transform run started for: {0} and URL: {1} and trace context id: {2}", new Object[]{transform, transformApp, traceId});
            agent = new HttpAgent(runRequestUrl);
            agent.setAcceptEncoding("gzip");
            agent.setConnectTimeout(timeout);
            agent.setReadTimeout(timeout);

            // Here the auth lookup is keyed by the decorated run URL, query included.
            TransformsAuthHeaders auth = TransformsAuthHeaders.getAuthHeaders(runRequestUrl.toString());
            String accessToken = auth.getAccessToken();
            Map<String, String> additionalHeaders = auth.getAdditionalAuthHeaders();
            
            agent.setAccessToken(accessToken);
            for (Map.Entry<String, String> entry : additionalHeaders.entrySet()) {
                agent.setRequestHeader(entry.getKey(), entry.getValue());
            }
            agent.setRequestHeader("traceparent", traceId);
            agent.setRequestHeader("elnero-protocol-version", V2_PROTOCOL);
            String cfAccessToken = getCloudflareAccessToken();
            if (cfAccessToken != null && !cfAccessToken.isEmpty()) {
                agent.setRequestHeader("cf-access-token", cfAccessToken);
            }
            // The OAuth token header is sent only over https, so it never goes out over plain
            // HTTP.
            if (encodedOAuthToken != null && !encodedOAuthToken.isEmpty() && runRequestUrl.getProtocol().equalsIgnoreCase("https")) {
                agent.setRequestHeader("Elnero-Transform-OAuth-Token", encodedOAuthToken);
            }
            // Runs before doPost, so a bad certificate cancels the run before any input is sent.
            String error = this.checkValidCertificate(agent);
            // A non-null text from checkValidCertificate becomes the body of the returned
            // CanceledMessage; null lets the run continue.
            if (error != null) {
                return new CanceledMessage(error);
            }
            // This local is never read, so the canned test response is not used on this path.
            boolean TEST_RESPONSE = false;
            // The input is written straight into the request body as text/xml before any response
            // header is read.
            out = agent.doPost("text/xml");
            MessagingHelper.write(input, out);
            String contentEncoding = agent.getContentEncoding();
            // The response is unzipped here when the server sends gzip.
            if (contentEncoding != null && contentEncoding.contains("gzip")) {
                in = new GZIPInputStream(agent.getInputStream());
            } else {
                in = agent.getInputStream();
            }
            in = new ElneroMessageInputStream(in);
            // This read takes only the stream, because decompression has already been done above,
            // unlike doGet, which hands the encoding to MessagingHelper.read.
            result = MessagingHelper.read(in);
            // The response code is read only after the body has been parsed.
            result.setTransformResponseNonBody(new TransformResponseNonBody(agent.getResponseCode()));
            if (LOG.isLoggable(Level.FINE)) {
                LOG.log(Level.FINE, "--==<Transform result>==--\n{0}", MessagingHelper.toString(result));
            }
        } catch (NoTrustedCertificateChainFoundException ex) {
            LOG.log(Level.WARNING, String.format("Certificate error during transform execution for transform: %s with trace context id: %s", transform, traceId));
            // Returned as a cancellation rather than thrown, so the caller sees it as an ordinary
            // message.
            return new CanceledMessage("Transform canceled, no trusted certificate chain found");
        } catch (IOException ex) {
            // For an SSLException the message stays "HTTP error: " plus the exception text,
            // without the trace id; other IO errors get the network hint and the id.
            String message = "HTTP error: " + ex.getMessage();
            if(!(ex instanceof SSLException)) {
                message = String.format("%s. Please check your network and proxy settings.", ex.getMessage());
                message = "IOException connection problem: " + message;
                message = String.format("%s Trace Context ID: %s", message, traceId);
            }
            LOG.log(Level.WARNING, String.format("Error during transform execution for transform: %s and Trace Context ID: %s", transform, traceId));
            throw new ProxyException(message, ex);
        } catch (Exception ex) {
            // Calling setTransformResponseNonBody on a null parse result would throw
            // NullPointerException, which this branch would also report as a parsing exception.
            LOG.log(Level.WARNING, String.format("Message parsing exception for transform: %s and Trace Context ID: %s", transform, traceId));
            throw new ProxyException("Message parsing exception: "+ex.getMessage() + ". Trace Context ID: " + traceId, ex);
        } finally {
            // The agent is disconnected before the streams are closed; close failures are only
            // logged at INFO and do not replace the result or the exception.
            if (agent != null) {
                agent.disconnect();
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                    Logger.getLogger(V2HttpProxy.class.getName()).log(Level.INFO, null, ex);
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ex) {
                    Logger.getLogger(V2HttpProxy.class.getName()).log(Level.INFO, null, ex);
                }
            }
        }

        return result;

    }

    /**
     * Create a fake input stream with a UI message to display
     * @return a stream holding a canned transform response
     */
    private InputStream createTestResponse() {
        // Builds a canned transform reply in memory, chosen by the value of the static counter
        // after it is incremented.
        InputStream in;
        // Static and not synchronized, so concurrent calls can share or skip counter values.
        count++;
        // Example: when count reaches 6 or 12, the reply has an empty Entities element and no UI
        // message.
        if(0 == (count %6)) {
            in = new ByteArrayInputStream(("<ElneroMessage>\n" +
                    "   <ElneroTransformResponseMessage>\n" +
                    "      <Entities>\n" +
                    "      </Entities>\n" +
                    "   </ElneroTransformResponseMessage>\n" +
                    "</ElneroMessage>").getBytes(StandardCharsets.UTF_8));
        } else {            
            String msgContent = "";
            // The default text is wrapped in CDATA, so its HTML markup reaches the message parser
            // as text rather than as XML elements.
            msgContent = "<![CDATA[             You have reached the quota limit for              <b>Pipl</b> of 200 transform runs/ month.<br><br>" +
                    "Your quota will be              reset on 12.01.2022. You can buy additional calls from the link:              <a href='https://vendor.example/data-source'>here</a> or"+
                    "              <a href='http://vendor.example/data-source'>here</a> or\n" +
                    "              https://vendor.example/data-source or http://vendor.example/data-source or \n" +
                    "             <a href='https://www.vendor.example/data-source'>here</a> or" +
                    "              <a href='http://www.vendor.example/data-source'>here</a> or\n" +
                    "             https://www.vendor.example/data-source or http://www.vendor.example/data-source or\n" +
                    "             send an email to support@vendor.example or \n" +
                    "             send an email to <a href='support@vendor.example'>here</a> or\n" +
                    "             send an email to <a href='mailto:support@vendor.example'>here</a>" +
                    "         ]]>";
            String mesageType = "";
            // Example: count 7 gives 7 % 6 = 1, a FatalError with the default text; count 10 gives
            // 4, a PartialError with the default text.
            switch (count %6) {
                case 1:
                    mesageType = "FatalError"; 
                    break;
                case 2:
                    mesageType = "FatalError";
                    // Cases 2 and 3 replace the default CDATA text; the others keep it.
                    msgContent = "This is a test message of type '" + mesageType + "'\n" +
                    "---This is another line of the same message";
                    break;                
                case 3:
                    mesageType = "FatalError";
                    msgContent = "<![CDATA[<h4>This is a test message of type</h4>]]> '" + mesageType + "'\n" +
                    "---This is another line of the same message";
                    break;
                case 4:
                    mesageType = "PartialError";
                    break;
                case 5:
                // Case 5 and default both give Inform. The default is reached only after count has
                // overflowed to a negative value whose remainder is negative.
                default:
                    mesageType = "Inform";
                    break;
            }
            // The message type is placed in a single-quoted attribute and msgContent is inserted
            // unescaped, so the content must be valid XML on its own. AdditionalInfo adds two
            // buttons, one with a url and one without.
            String message = "<ElneroMessage>\n" +
            "   <ElneroTransformResponseMessage>\n" +
            "      <Entities/>\n" +
            "      <UIMessages>\n" +
            "         <UIMessage MessageType='" + mesageType +"'>" + msgContent +
            "          </UIMessage>\n" +
            "      </UIMessages>\n" +
            "      <AdditionalInfo>\n" +
            "            <Buttons>\n" +
            "                <Button id='buyWebSite' text='Buy more' url='https://www.vendor.example/transform-hub/'/>\n" +
            "                <Button id='dummy' text='Do nothing'/>\n" +
            "            </Buttons>\n" +
            "      </AdditionalInfo>\n" +
            "   </ElneroTransformResponseMessage>\n" +
            "</ElneroMessage>";
            
            in = new ByteArrayInputStream(message.getBytes(StandardCharsets.UTF_8));
        }
        return in;
    }

    /**
     * Reads the server's load from ?Command=_PERFORMANCE and returns it as a decimal int.
     */
    @Override
    public int getLoad() throws ProxyException {
        HttpAgent agent = null;
        int result  = 0;
        String traceId = TraceContextId.create().toString();
        try {
            String url = transformApp + "?Command=_PERFORMANCE";
            // Unlike the other calls, this request gets no timeouts and no access-token or extra
            // auth headers.
            agent = new HttpAgent(new URL(url));
            agent.setRequestHeader("traceparent", traceId);
            agent.setRequestHeader("elnero-protocol-version", V2_PROTOCOL);            
            agent.setRequestHeader("Elnero-API-Key", TransformApiKeyProvider.getDefault().getKey(url));
            String cfAccessToken = getCloudflareAccessToken();
            if (cfAccessToken != null && !cfAccessToken.isEmpty()) {
                agent.setRequestHeader("cf-access-token", cfAccessToken);
            }
            // No connect or read timeout is set here, so whatever defaults HttpAgent uses apply to
            // this call.
            agent.doGet(false);

            String strRep = agent.getContentAsString();            
            // If the body text is not a bare integer, for example "4 2" or an empty string,
            // parseInt throws NumberFormatException, which the general branch wraps as a parsing
            // exception. The body "42" gives 42.
            result = Integer.parseInt(strRep);
        } catch (IOException ex) {
            String message = "HTTP error: " + ex.getMessage();
            if(!(ex instanceof SSLException)) {
                message = String.format("%s. Please check your network and proxy settings.", ex.getMessage());
                message = "IOException connection problem: " + message;
                message = String.format("%s Trace Context ID: %s", message, traceId);
            }
            LOG.log(Level.WARNING, String.format("Error during getLoad execution for URL: %s and Trace Context ID: %s", transformApp, traceId));
            throw new ProxyException(message, ex);
        } catch (Exception ex) {
            LOG.log(Level.WARNING, String.format("Message parsing exception for getLoad operation for URL: %s and Trace Context ID: %s", transformApp, traceId));
            throw new ProxyException("Message parsing exception: "+ex.getMessage() + ". Trace ID: " + traceId, ex);
        } finally {
            if (agent != null) {
                agent.disconnect();
            }
        }

        return result;
    }

    /**
     * Downloads ?Command=_CONFIG and returns the body bytes as received, without parsing them.
     */
    @Override
    public byte[] getMtzConfig() throws ProxyException {
        HttpAgent agent = null;
        byte[] result  = null;
        String traceId = TraceContextId.create().toString();
        try {
            // Unlike doGet and doTransform, this request sets no timeouts and no Accept-Encoding.
            URL url = new URL(transformApp + "?Command=_CONFIG");
            agent = new HttpAgent(url);
            // The auth headers are looked up for the full _CONFIG URL.
            TransformsAuthHeaders auth = TransformsAuthHeaders.getAuthHeaders(url.toString());
            String accessToken = auth.getAccessToken();
            Map<String, String> additionalHeaders = auth.getAdditionalAuthHeaders();
            
            agent.setAccessToken(accessToken);
            for (Map.Entry<String, String> entry : additionalHeaders.entrySet()) {
                agent.setRequestHeader(entry.getKey(), entry.getValue());
            }
            agent.setRequestHeader("traceparent", traceId);
            agent.setRequestHeader("elnero-protocol-version", V2_PROTOCOL);
            agent.setRequestHeader("Elnero-API-Key", TransformApiKeyProvider.getDefault().getKey(url.toString()));
            String cfAccessToken = getCloudflareAccessToken();
            if (cfAccessToken != null && !cfAccessToken.isEmpty()) {
                agent.setRequestHeader("cf-access-token", cfAccessToken);
            }
            agent.doGet(false);
            // The bytes are taken while the agent is still connected, since the finally block
            // disconnects it right after.
            result = agent.getContentAsBytes();
        } catch (IOException ex) {
            String message = "HTTP error: " + ex.getMessage();
            if(!(ex instanceof SSLException)) {
                message = String.format("%s. Please check your network and proxy settings.", ex.getMessage());
                message = "IOException connection problem: " + message;
                message = String.format("%s Trace Context ID: %s", message, traceId);
            }
            LOG.log(Level.WARNING, String.format("Error during getMtzConfig execution for URL: %s and Trace Context ID: %s", transformApp, traceId));
            throw new ProxyException(message, ex);
        } catch (Exception ex) {
            LOG.log(Level.WARNING, String.format("Message parsing exception for getMtzConfig operation for URL: %s and Trace Context ID: %s", transformApp, traceId));
            throw new ProxyException("Message parsing exception: "+ex.getMessage() + ". Trace ID: " + traceId, ex);
        } finally {
            if (agent != null) {
                agent.disconnect();
            }
        }

        return result;
    }
}
