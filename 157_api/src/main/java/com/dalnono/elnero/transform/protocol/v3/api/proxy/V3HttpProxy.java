/*
 * Talks JSON over HTTP to one remote v3 transform server whose base address is the inherited
 * transformApp. It lists transforms (cached per URL) and reads discovery info, starts runs, polls
 * run results, answers prompts and deletes runs. Every public method builds its URL from
 * transformApp, converts bodies with the one shared mapper, and hands the request to doGet, doPost
 * or doDelete. Those helpers open a fresh HttpAgent, apply timeouts, auth and certificate checks,
 * and disconnect in a finally block. Certificate failures become RemoteTransformFindException in
 * discovery calls and TransformRunException in run calls; other failures are wrapped in
 * ProxyException.
 */
package com.dalnono.elnero.transform.protocol.v3.api.proxy;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.elnero.tx3.java.api.discovery.V3SeedResponse;
import com.elnero.tx3.java.api.discovery.V3Transforms;
import com.elnero.tx3.java.api.execution.TransformRunPromptResponse;
import com.elnero.tx3.java.api.execution.TransformRunRequest;
import com.elnero.tx3.java.api.execution.TransformRunResponse;
import com.dalnono.elnero.certificates.BlacklistedCertificateException;
import com.dalnono.elnero.certificates.CertificateNeedValidationException;
import com.dalnono.elnero.certificates.HttpAgent;
import com.dalnono.elnero.certificates.NoTrustedCertificateChainFoundException;
import com.dalnono.elnero.licensing.LicenseManager;
import com.dalnono.elnero.transform.protocol.api.ProxyException;
import com.dalnono.elnero.transform.protocol.api.proxy.HttpProxy;
import com.dalnono.elnero.transform.protocol.v2api.messaging.ExceptionResponse;
import com.dalnono.elnero.transform.protocol.v2api.remote.RemoteTransformFindException;
import com.dalnono.elnero.transform.protocol.v3.api.V3ListTransformsCache;
import com.dalnono.elnero.transform.protocol.v3.api.V3ProtocolEnabledProcessor;
import com.dalnono.elnero.transform.runner.api.TransformRunException;
import com.dalnono.elnero.util.StringUtilities;

import java.io.IOException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLException;

/**
 * Holds no per-request state beyond the mapper, so each call builds and disconnects its own agent.
 */
public class V3HttpProxy extends HttpProxy {

    private static final Logger LOG = Logger.getLogger(V3HttpProxy.class.getName());
    /**
     * Header name used to send the caller's key only when no access token is available; see
     * setRequestAuth.
     */
    private static final String API_KEY_HEADER = "Elnero-API-Key";

    /**
     * Passed as both the connect timeout and the read timeout on every agent this class creates.
     */
    private static final int REQUEST_TIME_OUT = 10000;

    /**
     * Configured once in the constructor and then reused for every serialization and parse in this
     * class.
     */
    private final ObjectMapper mapper = new ObjectMapper();

    public V3HttpProxy(String transformApplication) {
        super(transformApplication);
        configureObjectMapper(mapper);
    }

    /**
     * Package-visible and static so another mapper can get the same settings. Dates are written as
     * ISO-8601 text rather than numbers. Unknown JSON properties and unresolvable subtypes do not
     * fail the parse, and unknown enum constants fall back to the enum's declared default. JSON
     * arrays bound to untyped Object become Object[] instead of List.
     */
    static void configureObjectMapper(ObjectMapper mapper) {
        JavaTimeModule module = new JavaTimeModule();
        mapper.registerModule(module);
        mapper.disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);
        mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        mapper.disable(DeserializationFeature.FAIL_ON_INVALID_SUBTYPE);
        mapper.enable(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE);
        mapper.enable(DeserializationFeature.USE_JAVA_ARRAY_FOR_JSON_ARRAY);
    }

    /**
     * Returns the parsed transform list for this server, consulting the shared cache first so
     * repeated calls for the same base URL do no network I/O.
     */
    public V3Transforms listTransforms(boolean httpsOnly) throws ProxyException, CertificateNeedValidationException, RemoteTransformFindException {
        String url = transformApp + "/transforms";

        // Keyed by the full "/transforms" URL, so two proxies with the same transformApp share one
        // entry.
        V3Transforms listTransformsResponse = V3ListTransformsCache.get(url);
        if (listTransformsResponse == null) {
            try {
                String maltegeApiKey = null;
                // The key is null here, so doGet skips setRequestAuth and sends no token or
                // API-key header.
                String response = doGet(url, maltegeApiKey, httpsOnly);
                if (LOG.isLoggable(Level.FINE)) {
                    LOG.fine(response);
                }
                listTransformsResponse = mapper.readValue(response, V3Transforms.class);
            } catch (NoTrustedCertificateChainFoundException | BlacklistedCertificateException ex) {
                throw new RemoteTransformFindException(new ExceptionResponse(ex));
            } catch (CertificateNeedValidationException ex) {
                throw ex;
            } catch (Exception ex) {
                throw new ProxyException("Message parsing exception for " + url + ": " + ex.getMessage(), ex);
            }

            // A null parse result is not stored, so the next call fetches again.
            if(listTransformsResponse != null) {
                V3ListTransformsCache.put(url,listTransformsResponse);
            }
        }

        return listTransformsResponse;
    }

    /**
     * Uncached discovery request against the base URL with a command query; its exception mapping
     * matches listTransforms.
     */
    public V3SeedResponse getDiscoveryInfo(boolean httpsOnly) throws ProxyException, CertificateNeedValidationException, RemoteTransformFindException {

        String url = transformApp + "?Command=_TRANSFORMS";
        String maltegeApiKey = null;

        try {
            String response = doGet(url, maltegeApiKey, httpsOnly);
            return mapper.readValue(response, V3SeedResponse.class);
        } catch (NoTrustedCertificateChainFoundException | BlacklistedCertificateException ex) {
            throw new RemoteTransformFindException(new ExceptionResponse(ex));
        } catch (CertificateNeedValidationException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new ProxyException("Message parsing exception for " + url + ": " + ex.getMessage(), ex);
        }
    }

    /**
     * Shared GET helper. With a null key no auth is applied. An SSLException keeps the "HTTP error
     * for" message; any other IOException is replaced with a network and proxy hint. The agent is
     * disconnected on every path.
     */
    private String doGet(String url, String key, boolean httpsOnly) throws ProxyException, CertificateNeedValidationException, BlacklistedCertificateException, NoTrustedCertificateChainFoundException, GeneralSecurityException {
        HttpAgent agent = null;
        try {
            LOG.log(Level.FINE, "Get from {0}", url);

            agent = new HttpAgent(new URL(url));

            agent.setConnectTimeout(REQUEST_TIME_OUT);
            agent.setReadTimeout(REQUEST_TIME_OUT);
            // The JSON Accept header is sent only when the global v3 flag is on.
            if (V3ProtocolEnabledProcessor.V3_PROTOCOL_ENABLED) {
                agent.setAcceptContentType("application/json");
            }

            // Runs before the request is sent, so any exception it raises stops the call before
            // the server is contacted.
            createExceptionFromCertificateActionIfPresent(agent, url, httpsOnly);
            if (key != null) {
                setRequestAuth(agent, key);
            }

            agent.doGet();

            // Reads the body before the finally block disconnects the agent.
            return readResponse(agent);
        } catch (CertificateNeedValidationException ex) {
            throw ex;
        } catch (IOException ex) {
            String msg = "HTTP error for " + url + ": " + ex.getMessage();

            if (!(ex instanceof SSLException)) {
                msg = "IOException connection problem: " + String.format("%s. Please check your network and proxy settings.", ex.getMessage());
            }
            throw new ProxyException(msg, ex);
        } finally {
            if (agent != null) {
                agent.disconnect();
            }
        }
    }

    /**
     * Starts a run by POSTing the serialized request. Serialization errors escape as
     * JsonProcessingException before any network call. The POST is always made with httpsOnly set
     * to true.
     */
    public TransformRunResponse doTransform(String transformId, TransformRunRequest request, String key) throws ProxyException, JsonProcessingException, TransformRunException {

        String requestBody = mapper.writeValueAsString(request);

        if (LOG.isLoggable(Level.FINE)) {
            LOG.log(Level.FINE, "Running V3 transform:\n{0}", requestBody);
        }

        // For transformApp "B" and transformId "t1" this yields "B/transforms/t1/run".
        String url = String.format("%s/transforms/%s/run", transformApp, transformId);

        try {
            String response = doPost(url, requestBody, key, true);

            return mapper.readValue(response, TransformRunResponse.class);
        } catch (NoTrustedCertificateChainFoundException | BlacklistedCertificateException ex) {
            throw new TransformRunException(ex);
        } catch (Exception ex) {
            throw new ProxyException("Message parsing exception for " + url + ": " + ex.getMessage(), ex);
        }
    }

    /**
     * Polls one page of run events. For transformId "t1", runId "r9", eventPointer 0 and
     * eventLimit 50 the URL ends "/transforms/t1/run/r9/results?eventPointer=0&eventLimit=50".
     */
    public TransformRunResponse getTransformResults(long eventPointer, int eventLimit, String transformId, String runId, String key) throws ProxyException, TransformRunException {

        String url = String.format("%s/transforms/%s/run/%s/results?eventPointer=%s&eventLimit=%s", transformApp, transformId, runId, eventPointer, eventLimit);

        try {
            String response = doGet(url, key, true);

            return mapper.readValue(response, TransformRunResponse.class);
        } catch (NoTrustedCertificateChainFoundException | BlacklistedCertificateException ex) {
            throw new TransformRunException(ex);
        } catch (Exception ex) {
            throw new ProxyException("Message parsing exception for " + url + ": " + ex.getMessage(), ex);
        }

    }

    /**
     * Shared POST helper. Unlike doGet it always calls setRequestAuth, even with a null key. It
     * then checks the certificate and sends the JSON body. IOException handling and disconnect
     * match doGet.
     */
    private String doPost(String url, String requestBody, String key, boolean httpsOnly) throws ProxyException, CertificateNeedValidationException, BlacklistedCertificateException, NoTrustedCertificateChainFoundException, GeneralSecurityException, TransformRunException {
        HttpAgent agent = null;
        try {
            LOG.log(Level.FINE, "POST to {0}", url);

            agent = new HttpAgent(new URL(url));
            agent.setConnectTimeout(REQUEST_TIME_OUT);
            agent.setReadTimeout(REQUEST_TIME_OUT);

            setRequestAuth(agent, key);

            // A non-null message aborts with TransformRunException before the certificate-action
            // check and before anything is posted.
            String msg = checkValidCertificate(agent);
            if (msg != null) {
                throw new TransformRunException(msg);
            }

            createExceptionFromCertificateActionIfPresent(agent, url, httpsOnly);

            agent.doPost("application/json", requestBody);

            return readResponse(agent);
        } catch (CertificateNeedValidationException ex) {
            throw ex;
        } catch (IOException ex) {
            String msg = "HTTP error for " + url + ": " + ex.getMessage();

            if (!(ex instanceof SSLException)) {
                msg = "IOException connection problem: " + String.format("%s. Please check your network and proxy settings.", ex.getMessage());
            }

            throw new ProxyException(msg, ex);
        } finally {
            if (agent != null) {
                agent.disconnect();
            }
        }
    }

    /**
     * Deletes a run on the server. No response body is read, so success means only that doDelete
     * returned without an exception.
     */
    public void deleteTransformRun(String transformId, String runId, String elneroApiKey) throws TransformRunException, ProxyException {
        String url = String.format("%s/transforms/%s/run/%s", transformApp, transformId, runId);
        try {
            doDelete(url, elneroApiKey, true);

        } catch (NoTrustedCertificateChainFoundException | BlacklistedCertificateException ex) {
            throw new TransformRunException(ex);
        } catch (Exception ex) {
            throw new ProxyException("Message parsing exception for " + url + ": " + ex.getMessage(), ex);
        }
    }

    /**
     * Follows the same order as doPost: auth, certificate message check, certificate action, then
     * send. Every IOException keeps the plain "HTTP error for" message, SSL or not.
     */
    void doDelete(String url, String key, boolean httpsOnly) throws GeneralSecurityException, NoTrustedCertificateChainFoundException, TransformRunException, CertificateNeedValidationException, BlacklistedCertificateException, ProxyException {
        HttpAgent agent = null;
        try {
            LOG.log(Level.FINE, "DELETE to {0}", url);
            agent = new HttpAgent(new URL(url));
            agent.setConnectTimeout(REQUEST_TIME_OUT);
            agent.setReadTimeout(REQUEST_TIME_OUT);

            setRequestAuth(agent, key);

            String msg = checkValidCertificate(agent);
            if (msg != null) {
                throw new TransformRunException(msg);
            }

            createExceptionFromCertificateActionIfPresent(agent, url, httpsOnly);

            agent.doDelete();

        } catch (IOException ex) {
            // No network or proxy hint is added here, unlike in doGet and doPost.
            String msg = "HTTP error for " + url + ": " + ex.getMessage();
            throw new ProxyException(msg, ex);
        } finally {
            if (agent != null) {
                agent.disconnect();
            }
        }
    }

    /**
     * Sends the caller's reply to one prompt of a run. Serialization happens before the URL is
     * built and before any network call.
     */
    public void postPromptResponse(TransformRunPromptResponse response, String promptId, String transformId, String runId, String key) throws ProxyException, JsonProcessingException, TransformRunException {

        String requestBody = mapper.writeValueAsString(response);
        String url = String.format("%s/transforms/%s/run/%s/prompts/%s", transformApp, transformId, runId, promptId);

        try {
            // The server's response body is discarded; only exceptions signal failure.
            doPost(url, requestBody, key, true);
        } catch (NoTrustedCertificateChainFoundException | BlacklistedCertificateException ex) {
            throw new TransformRunException(ex);
        } catch (Exception ex) {
            throw new ProxyException("Message parsing exception for " + url + ": " + ex.getMessage(), ex);
        }

    }
    
    /**
     * A non-empty value from getAccessToken wins. Otherwise the key goes into the API-key header,
     * including when the key is null.
     */
    private void setRequestAuth(HttpAgent agent, String key) {
        String accessToken = getAccessToken();
        if (!StringUtilities.isNullOrEmpty(accessToken)) {
            agent.setAccessToken(accessToken);
        } else {
            agent.setRequestHeader(API_KEY_HEADER, key);
        }
    }

    /**
     * Returns whatever LicenseManager.A().F() yields; setRequestAuth treats null and empty the
     * same way.
     */
    private String getAccessToken() {
        return LicenseManager.A().F();
    }
}
