/*
 * Sends the V3 transform API's HTTP requests to URLs built from the inherited transformApp, and
 * maps the JSON bodies with one configured Jackson mapper. Discovery reads (the transform list,
 * seed info, machines, icons and transform sets) go through doGet with no key, and only the
 * transform list is cached, keyed by URL. Run calls (start a run, poll results, answer a prompt,
 * delete a run) pass a key and httpsOnly=true, and authenticate through setRequestAuth. Each
 * request opens its own HttpAgent, sets both timeouts, checks certificate actions, and disconnects
 * in a finally block. Failures surface as ProxyException, TransformRunException or
 * RemoteTransformFindException, or as a rethrown CertificateNeedValidationException.
 */
package com.dalnono.elnero.transform.protocol.v3.api.proxy;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.elnero.tx3.java.api.discovery.IconDefinition;
import com.elnero.tx3.java.api.discovery.MachineDefinition;
import com.elnero.tx3.java.api.discovery.TransformSetDefinition;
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
import com.dalnono.elnero.transform.protocol.v2.proxy.ProxyException;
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
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLException;

/**
 * Code for dealing with JSON for V3 API.
 */
public class V3HttpProxy extends HttpProxy {

    private static final Logger LOG = Logger.getLogger(V3HttpProxy.class.getName());
    /**
     * Header name that carries the API key when the license manager has no access token.
     */
    private static final String API_KEY_HEADER = "Elnero-API-Key";
    /**
     * Applied as both the connect and the read timeout on every agent this class opens.
     */
    private static final int REQUEST_TIME_OUT = 10000;
    /**
     * One mapper per proxy, configured in the constructor and reused for every body; Jackson
     * mappers may be shared across threads once configured.
     */
    private final ObjectMapper mapper = new ObjectMapper();

    /**
     * The argument is handed to HttpProxy; every URL below is built from the inherited
     * transformApp.
     */
    public V3HttpProxy(String transformApplication) {
        super(transformApplication);
        configureObjectMapper(mapper);
    }

    /**
     * Static and package-visible so other code can configure a mapper exactly the same way.
     */
    static void configureObjectMapper(ObjectMapper mapper) {
        JavaTimeModule module = new JavaTimeModule();
        mapper.registerModule(module);
        // Java time values are written as ISO-8601 strings rather than numeric timestamps.
        mapper.disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);
        // Fields the client classes lack are ignored, so extra server fields do not break parsing.
        mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        // An unresolvable polymorphic type id yields null instead of an exception.
        mapper.disable(DeserializationFeature.FAIL_ON_INVALID_SUBTYPE);
        // Unknown enum values fall back to the constant the enum marks as its default.
        mapper.enable(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE);
        // JSON arrays read into untyped targets such as Object become Object[] rather than List.
        mapper.enable(DeserializationFeature.USE_JAVA_ARRAY_FOR_JSON_ARRAY);
    }

    /**
     * Read the transforms available on the given server.
     *
     * @param httpsOnly
     * @return
     * @throws ProxyException
     * @throws CertificateNeedValidationException
     * @throws RemoteTransformFindException
     */
    public V3Transforms listTransforms(boolean httpsOnly) throws ProxyException, CertificateNeedValidationException, RemoteTransformFindException {
        // The full URL is the cache key, so each server has its own entry.
        String url = transformApp + "/transforms";
        V3Transforms listTransformsResponse = V3ListTransformsCache.get(url);
        // A null from the cache means no entry, and only then is the server contacted.
        if (listTransformsResponse == null) {
            try {
                //No API key is sent when listing transforms
                String maltegeApiKey = null;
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
            // Jackson returns null for a body of JSON null; that result is returned but not
            // cached, so the next call fetches again.
            if (listTransformsResponse != null) {
                V3ListTransformsCache.put(url, listTransformsResponse);
            }
        }

        return listTransformsResponse;
    }

    public V3SeedResponse getDiscoveryInfo(boolean httpsOnly)
            throws ProxyException, CertificateNeedValidationException, RemoteTransformFindException {
        // The seed document lives at the base URL itself; it is fetched uncached and keyless, with
        // errors mapped as in listTransforms.
        String url = transformApp;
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
     * These three list readers differ only in path and element type, and each returns an empty
     * list instead of throwing.
     */
    public List<MachineDefinition> listMachines(boolean httpsOnly) {
        return list("/machines", MachineDefinition.class, httpsOnly);
    }

    public List<IconDefinition> listIcons(boolean httpsOnly) {
        return list("/icons", IconDefinition.class, httpsOnly);
    }

    public List<TransformSetDefinition> listTransformSets(boolean httpsOnly) {
        return list("/transformsets", TransformSetDefinition.class, httpsOnly);
    }

    /**
     * A JSON array the server lists beside its transforms, read without a key; a server that does
     * not answer it gives an empty list, logged.
     */
    private <T> List<T> list(String path, Class<T> type, boolean httpsOnly) {
        String url = transformApp + path;
        try {
            // A null key makes doGet skip setRequestAuth, so neither an access token nor the API
            // key header is sent.
            String response = doGet(url, null, httpsOnly);
            // The List<T> type is built at runtime because generic erasure hides T from Jackson.
            return mapper.readValue(response, mapper.getTypeFactory().constructCollectionType(List.class, type));
        } catch (Exception ex) {
            LOG.log(Level.INFO, "No list read from {0}: {1}", new Object[]{url, ex.getMessage()});
            return Collections.emptyList();
        }
    }

    /**
     * Convenience overload with keep-alive on.
     */
    private String doGet(String url, String key, boolean httpsOnly) throws ProxyException, CertificateNeedValidationException, BlacklistedCertificateException, NoTrustedCertificateChainFoundException, GeneralSecurityException {
        return doGet(url, key, httpsOnly, true);
    }

    private String doGet(String url, String key, boolean httpsOnly, boolean keepAlive) throws ProxyException, CertificateNeedValidationException, BlacklistedCertificateException, NoTrustedCertificateChainFoundException, GeneralSecurityException {
        HttpAgent agent = null;
        try {
            LOG.log(Level.FINE, "Get from {0}", url);
            // A malformed url throws MalformedURLException, which is an IOException, so it ends up
            // as a ProxyException below.
            agent = new HttpAgent(new URL(url));
            agent.setConnectTimeout(REQUEST_TIME_OUT);
            agent.setReadTimeout(REQUEST_TIME_OUT);
            // The JSON Accept header is set only while the V3 protocol flag is on.
            if (V3ProtocolEnabledProcessor.V3_PROTOCOL_ENABLED) {
                agent.setAcceptContentType("application/json");
            }
            // Runs before auth is added and before anything is sent; its certificate exceptions
            // propagate out of this method.
            createExceptionFromCertificateActionIfPresent(agent, url, httpsOnly);
            // Only keyed requests are authenticated; with a null key no access token is attached
            // either.
            if (key != null) {
                setRequestAuth(agent, key);
            }
            agent.doGet(keepAlive);
            return readResponse(agent);
        } catch (CertificateNeedValidationException ex) {
            throw ex;
        } catch (IOException ex) {
            String msg = "HTTP error for " + url + ": " + ex.getMessage();
            // SSL failures keep the HTTP error text, while other IO failures get a network hint
            // instead. For example, a read timeout reading "Read timed out" becomes "IOException
            // connection problem: Read timed out. Please check your network and proxy settings."
            if (!(ex instanceof SSLException)) {
                msg = "IOException connection problem: " + String.format("%s. Please check your network and proxy settings.", ex.getMessage());
            }
            throw new ProxyException(msg, ex);
        } finally {
            // The agent is disconnected on every path once it exists, whether the call succeeds or
            // fails.
            if (agent != null) {
                agent.disconnect();
            }
        }
    }

    /**
     * Run a V3 transform
     *
     * @param transformId V3 transform id
     * @param request the request to send
     * @return the response from the server
     * @throws ProxyException
     * @throws JsonProcessingException
     */
    public TransformRunResponse doTransform(String transformId, TransformRunRequest request, String key) throws ProxyException, JsonProcessingException, TransformRunException {
        // Serialization happens outside the try, so a JsonProcessingException reaches the caller
        // directly rather than as a ProxyException.
        String requestBody = mapper.writeValueAsString(request);
        if (LOG.isLoggable(Level.FINE)) {
            LOG.log(Level.FINE, "Running V3 transform:\n{0}", requestBody);
        }
        // Ids are inserted as given, without URL encoding; for example, transformId t1 gives
        // <base>/transforms/t1/run.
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
     * Returns results from the run specified, encompassing events starting from
     * the specified index and the number of events to return.
     *
     * @param eventPointer required
     * @param eventLimit required
     * @param transformId required
     * @param runId required
     * @param key required
     * @return TransformRunResponse details of the run
     * @throws ProxyException
     * @throws TransformRunException
     */
    public TransformRunResponse getTransformResults(long eventPointer, int eventLimit, String transformId, String runId, String key) throws ProxyException, TransformRunException {

        // For example, eventPointer 0 and eventLimit 50 for run r1 give
        // <base>/transforms/t1/run/r1/results?eventPointer=0&eventLimit=50.
        String url = String.format("%s/transforms/%s/run/%s/results?eventPointer=%s&eventLimit=%s",
                transformApp, transformId, runId, eventPointer, eventLimit);
        try {
            // Calls the four-argument doGet directly with httpsOnly and keepAlive both true, and
            // the key authenticates the poll.
            String response = doGet(url, key, true, true);
            return mapper.readValue(response, TransformRunResponse.class);
        } catch (NoTrustedCertificateChainFoundException | BlacklistedCertificateException ex) {
            throw new TransformRunException(ex);
        } catch (Exception ex) {
            throw new ProxyException("Message parsing exception for " + url + ": " + ex.getMessage(), ex);
        }
    }

    private String doPost(String url, String requestBody, String key, boolean httpsOnly) throws ProxyException, CertificateNeedValidationException, BlacklistedCertificateException, NoTrustedCertificateChainFoundException, GeneralSecurityException, TransformRunException {
        HttpAgent agent = null;
        try {
            LOG.log(Level.FINE, "POST to {0}", url);
            agent = new HttpAgent(new URL(url));
            agent.setConnectTimeout(REQUEST_TIME_OUT);
            agent.setReadTimeout(REQUEST_TIME_OUT);
            // Unlike doGet, auth is set whatever the key, before any certificate check.
            setRequestAuth(agent, key);
            // A non-null message from the certificate check aborts the request before certificate
            // actions are checked or the body is sent.
            String msg = checkValidCertificate(agent);
            if (msg != null) {
                throw new TransformRunException(msg);
            }
            createExceptionFromCertificateActionIfPresent(agent, url, httpsOnly);
            // The body is posted as application/json with keep-alive on.
            agent.doPost("application/json", requestBody, true);
            return readResponse(agent);
        } catch (CertificateNeedValidationException ex) {
            throw ex;
        } catch (IOException ex) {
            String msg = "HTTP error for " + url + ": " + ex.getMessage();
            // Message handling matches doGet: SSL failures keep the HTTP error text, and other IO
            // failures get the network and proxy hint.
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
     * Delete a V3 transform run
     *
     * @param transformId V3 transform id
     * @param runId the run id to delete
     * @param elneroApiKey the API key to access elnero transform
     * @throws TransformRunException
     * @throws ProxyException
     */
    public void deleteTransformRun(String transformId, String runId, String elneroApiKey) throws TransformRunException, ProxyException {
        // For example, transformId t1 and runId r1 give <base>/transforms/t1/run/r1, the same run
        // URL that polling extends with /results.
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
     * Follows doPost's steps but sends no body and has no CertificateNeedValidationException
     * catch. Every IOException, SSL or not, keeps the plain HTTP error message.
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
            // The false argument turns keep-alive off, and no response is read, so nothing comes
            // back to the caller.
            agent.doDelete(false);
        } catch (IOException ex) {
            String msg = "HTTP error for " + url + ": " + ex.getMessage();
            throw new ProxyException(msg, ex);
        } finally {
            if (agent != null) {
                agent.disconnect();
            }
        }
    }

    /**
     * Send response to prompt
     *
     * @param response prompt response to send
     * @param promptId prompt id for this prompt
     * @param transformId transform id
     * @param runId run id for prompt
     * @param key api key
     * @throws ProxyException
     * @throws JsonProcessingException
     */
    public void postPromptResponse(TransformRunPromptResponse response, String promptId, String transformId, String runId, String key) throws ProxyException, JsonProcessingException, TransformRunException {
        // Serialized before the try, as in doTransform; the prompt id is the last segment, as in
        // <base>/transforms/t1/run/r1/prompts/p1.
        String requestBody = mapper.writeValueAsString(response);
        String url = String.format("%s/transforms/%s/run/%s/prompts/%s", transformApp, transformId, runId, promptId);
        try {
            // doPost reads the response body, but it is discarded here.
            doPost(url, requestBody, key, true);
        } catch (NoTrustedCertificateChainFoundException | BlacklistedCertificateException ex) {
            throw new TransformRunException(ex);
        } catch (Exception ex) {
            throw new ProxyException("Message parsing exception for " + url + ": " + ex.getMessage(), ex);
        }
    }

    /**
     * An access token takes precedence: a non-empty token is set and the key is ignored, and only
     * a null or empty token falls back to the key header. For example, with an empty token and key
     * k, the request carries Elnero-API-Key: k.
     */
    private void setRequestAuth(HttpAgent agent, String key) {
        String accessToken = getAccessToken();
        if (!StringUtilities.isNullOrEmpty(accessToken)) {
            agent.setAccessToken(accessToken);
        } else {
            agent.setRequestHeader(API_KEY_HEADER, key);
        }
    }

    private String getAccessToken() {
        //Access token from the license manager, used instead of the API key when present
        return LicenseManager.getInstance().getAccessToken();
    }

}
