/*
 * Fetches a transform server's response headers with an HTTP OPTIONS request and flattens them to
 * one value per header. getSeedInfo calls doOptions, which builds an agent for the location, sets
 * its timeouts, and runs the parent class's certificate check before anything is sent. It then
 * attaches the API key header when a key is given, reads the response, and returns the headers.
 * Any agent it created is disconnected in a finally block, whether the call succeeds or throws.
 */
package com.dalnono.elnero.transform.protocol.api.proxy;

import com.dalnono.elnero.certificates.BlacklistedCertificateException;
import com.dalnono.elnero.certificates.CertificateNeedValidationException;
import com.dalnono.elnero.certificates.HttpAgent;
import com.dalnono.elnero.certificates.NoTrustedCertificateChainFoundException;
import com.dalnono.elnero.transform.protocol.v2.proxy.ProxyException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class DefaultHttpProxy extends HttpProxy {

    private static final Logger LOG = Logger.getLogger(DefaultHttpProxy.class.getName());

    private static final String API_KEY_HEADER = "Elnero-API-Key";
    /**
     * Used for both the connect and read timeouts, in milliseconds: 10 * 1000 = 10000 ms, so ten
     * seconds each.
     */
    private static final int REQUEST_TIME_OUT = 10 * 1000;

    public DefaultHttpProxy(String transformApp) {
        super(transformApp);
    }

    public Map<String, String> getSeedInfo( boolean httpsOnly, String elneroApiKey) throws ProxyException, CertificateNeedValidationException, BlacklistedCertificateException, NoTrustedCertificateChainFoundException, GeneralSecurityException, IOException {
        Map<String, List<String>> requestHeader = doOptions(transformApp, elneroApiKey, httpsOnly);
        // Headers whose value list is empty are dropped, and each remaining header keeps only its
        // first value; for example, a header with values [a, b] maps to a.
        return requestHeader.entrySet().stream()
                .filter(e -> !e.getValue().isEmpty())
                .collect(Collectors.toMap(e -> e.getKey(), e -> e.getValue().get(0)));
    }

    private Map<String, List<String>> doOptions(String location, String key, boolean httpsOnly) throws CertificateNeedValidationException, BlacklistedCertificateException,
            NoTrustedCertificateChainFoundException, GeneralSecurityException, IOException {
        HttpAgent agent = null;
        try {
            LOG.log(Level.FINE, "Server OPTIONS from {0}", location);
            URL url = new URL(location);
            agent = new HttpAgent(url);
            agent.setConnectTimeout(REQUEST_TIME_OUT);
            agent.setReadTimeout(REQUEST_TIME_OUT);

            // Runs before the key header is set and before the request, so a server failing the
            // certificate check throws without ever receiving the key.
            createExceptionFromCertificateActionIfPresent(agent, location, httpsOnly);

            if (key != null) {
                agent.setRequestHeader(API_KEY_HEADER, key);
            }
            agent.doOptions();
            // The body is read and discarded; only the headers are returned.
            agent.getContentAsString();
            return agent.getResponseHeaders();
        } catch (CertificateNeedValidationException ex) {
            throw ex;
        } catch (MalformedURLException ex) {
           // A malformed location surfaces as an unchecked exception rather than one of the
           // declared checked ones.
           throw new RuntimeException(ex);
        } finally {
            // agent stays null when URL parsing or agent construction failed, so only a created
            // agent is disconnected.
            if (agent != null) {
                agent.disconnect();
            }
        }
    }
}
