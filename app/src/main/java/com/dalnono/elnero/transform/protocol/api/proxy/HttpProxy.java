/*
 * Base for HTTP proxies to a transform server, holding the server location and the certificate
 * checks subclasses run before talking to it. createExceptionFromCertificateActionIfPresent turns
 * a failed certificate lookup into a specific exception per trust action. It records hosts that
 * pass in a static map shared by all instances, so a host that passed is not rechecked for an
 * hour. checkValidCertificate reports an untrusted server as a message string instead of an
 * exception. throwNoHttps rejects servers without a trusted certificate unless ALLOW_HTTP is set,
 * and readResponse collects a response body as text.
 */
package com.dalnono.elnero.transform.protocol.api.proxy;

import com.dalnono.elnero.certificates.BlacklistedCertificateException;
import com.dalnono.elnero.certificates.CertificateNeedValidationException;
import com.dalnono.elnero.certificates.CertificateTrustHandler;
import com.dalnono.elnero.certificates.CertificateUtils;
import com.dalnono.elnero.certificates.HttpAgent;
import com.dalnono.elnero.certificates.NoTrustedCertificateChainFoundException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

public abstract class HttpProxy {

    /**
     * One hour in milliseconds: 60 * 60 * 1000 = 3600000.
     */
    private static final long BACKOFF_MILLIS = TimeUnit.HOURS.toMillis(1l);
    public static boolean ALLOW_HTTP = false;//for debugging it might be helpful to set this to true in the debugger
    /**
     * Server location that subclasses send requests to; checkValidCertificate also names it in the
     * no-HTTPS error.
     */
    protected final String transformApp;

    // host -> time of the last certificate check that did not throw
    private static final Map<String, Long> backoffHosts = new HashMap<>();

    public HttpProxy(String transformApp) {
        this.transformApp = transformApp;
    }

    /**
     * For a proxy of the given protocol version, which the subclass sends in its own headers.
     */
    public HttpProxy(String transformApp, String protocolVersion) {
        this(transformApp);
    }

    /**
     * The token for a server behind an access gateway; none is configured on this machine.
     */
    protected String getCloudflareAccessToken() {
        // Subclasses can override this to supply a token.
        return null;
    }

    /**
     * Synchronized on the class because backoffHosts is a plain HashMap shared by every instance
     * and read, then written, within one call.
     */
    protected synchronized static void createExceptionFromCertificateActionIfPresent(HttpAgent agent, String location, boolean httpsOnly) throws CertificateNeedValidationException, IOException, GeneralSecurityException, NoTrustedCertificateChainFoundException, BlacklistedCertificateException {
        String host = new URL(location).getHost();
        Long lastTry = backoffHosts.get(host);
        // Returns early if this host passed less than BACKOFF_MILLIS ago; for example, a pass
        // recorded at time T skips checks until T + 3600000 ms. A null lastTry means the host has
        // not passed yet.
        if(lastTry != null && System.currentTimeMillis() - lastTry < BACKOFF_MILLIS){
            return;
        }
        Optional<?> cert = Optional.ofNullable(null);
        CertificateTrustHandler.CertificateActions certAction = null;
        try {
            cert = agent.getServerCertificate(true);
        } catch (NoTrustedCertificateChainFoundException ex) {
            // An untrusted chain is mapped to an action, and the switch below picks the exception
            // type and message for it.
            certAction = CertificateUtils.getCertActionFromException(ex);
        }
        if (!cert.isPresent()) {
            if (certAction != null) {
                // An action not listed here leaves the switch without throwing, and the host is
                // then recorded as passed.
                switch (certAction) {
                    case BLOCK:
                        throw new NoTrustedCertificateChainFoundException(
                                "No valid certificate chain found. " + CertificateUtils.trimUrl(location) + " "
                                        + " URL does not match certificate Subject Alternative Names (SANs), nor subject Common Name (CN). Otherwise the certificate may be revoked, have an incomplete chain, or a cipher issue."
                                        + " Alternatively, p" + "roxy settings may be incorrect. To change them click on the options button, then rerun this wizard from the "
                                        + "\"Transform Hub\" item under the \"Transforms\" ribbon tab."
                                        + CertificateUtils.getActionString(certAction));
                    case DATE_INVALID:
                        throw new NoTrustedCertificateChainFoundException(
                                "No valid certificate chain found. Transform certificate has invalid date."
                                        + CertificateUtils.getActionString(certAction));
                    case BLACKLISTED:
                        throw new BlacklistedCertificateException("Certificate blacklisted in Elnero \"Certificate Manager\" (find under the \"Transforms\" ribbon tab)."
                                + CertificateUtils.getActionString(certAction));
                    case SHOW_STORE:
                        throw new CertificateNeedValidationException(CertificateUtils.getValidateFirstMessage(location) + " "
                                + "Certificate not trusted by the Java keystore."
                                + CertificateUtils.getActionString(certAction));
                    case SHOW_STORE_ATTACH_HOSTNAME:
                        throw new CertificateNeedValidationException(CertificateUtils.getValidateFirstMessage(location) + " "
                                + "Certificate has no parseable Subject Alternative Names (SANs), nor subject Common Name (CN)."
                                + CertificateUtils.getActionString(certAction));
                    case SHOW_ATTACH_HOSTNAME:
                        throw new CertificateNeedValidationException(CertificateUtils.getValidateFirstMessage(location) + " "
                                + "Certificate is trusted by the Elnero \"Certificate Manager\" (find under the \"Transforms\" ribbon tab), however the certificate has no parseable Subject Alternative Names (SANs), nor subject Common Name (CN)."
                                + " " + CertificateUtils.trimUrl(location) + " URL does not match any trusted hostnames."
                                + CertificateUtils.getActionString(certAction));
                }
            } else if (httpsOnly) {
                // With neither a certificate nor an action, the server gave no certificate at all;
                // this fails only when httpsOnly is set, and throwNoHttps still lets it through
                // when ALLOW_HTTP is true.
                throwNoHttps(location);
            }
        }
        // Reached only when nothing above threw, so only passing hosts start a backoff window.
        backoffHosts.put(host, System.currentTimeMillis());
    }

    /**
     * Returns null when a certificate is present, and a cancel message when the chain was
     * untrusted. With no certificate and no exception it defers to throwNoHttps, which throws
     * unless ALLOW_HTTP is set, in which case null is returned too.
     */
    protected String checkValidCertificate(HttpAgent agent) throws IOException, GeneralSecurityException, NoTrustedCertificateChainFoundException {
        NoTrustedCertificateChainFoundException untrustedException = null;
        Optional<?> certificateOptional = Optional.ofNullable(null);
        try {
            certificateOptional = agent.getServerCertificate();
        } catch (NoTrustedCertificateChainFoundException ex) {
            untrustedException = ex;
        } catch (IOException | GeneralSecurityException ex) {
            throw ex;
        }
        if (!certificateOptional.isPresent()) {
            if (untrustedException != null) {
                return "Transform canceled, server not trusted";
            } else {
                throwNoHttps(transformApp);
            }
        }
        return null;
    }

    protected static void throwNoHttps(String location) throws IOException {
        if (!ALLOW_HTTP) {
            if (location.toLowerCase().startsWith("https")) {
                throw new IOException("Server did not return a trusted certificate: " + CertificateUtils.stripUrl(location)
                        + "\nPlease check your SSL configuration if you are using a proxy.\n\nAlternatively, t"
                        + "he transform certificate is blocked because of an invalid date, Subject Alternative Names (SANs) and subject Common Name (CN) that do not match the queried URL, or the certificate is blacklisted in the \"Certificate Manager\" (find under the \"Transforms\" ribbon tab).");
            } else {
                throw new IOException("Only HTTPS (SSL/TLS) Transform Servers are allowed, but found: " + CertificateUtils.stripUrl(location));
            }
        }
    }

    /**
     * The try-with-resources block closes the reader, and with it the agent's input stream, on
     * both return and error.
     */
    protected String readResponse(HttpAgent agent) throws IOException {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(agent.getInputStream()))) {
            StringBuilder response = new StringBuilder();
            String inputLine;
            // readLine strips line terminators, so the lines are joined with no newlines between
            // them; for example, "a\nb" is returned as "ab".
            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
            return response.toString();
        }
    }
}
