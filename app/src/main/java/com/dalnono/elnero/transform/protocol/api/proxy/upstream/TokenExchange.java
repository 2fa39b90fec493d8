/*
 * Returns upstream tokens for the license manager's current access token, and caches the last
 * result so repeated calls reuse it until the access token changes or the tokens report expiry.
 * exchangeToken is the synchronized entry point. On a cache miss it calls fetchUpstreamTokens,
 * which sends a GET to the gateway's upstream token endpoint through fetchAndParseUpstreamTokens,
 * getResponseBody and parseUpstreamTokensResponse. HTTP 400 or 424 from that fetch, or an expired
 * SAML SSO token, leads to triggerSSORelogin, which blocks on a prompt callback. After a re-login,
 * tryWithFreshAccessToken fetches once more. The cache fields and the silent-period instant are
 * shared by every call on INSTANCE.
 */
package com.dalnono.elnero.transform.protocol.api.proxy.upstream;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalnono.elnero.certificates.HttpAgent;
import com.dalnono.elnero.licensing.LicenseManager;
import com.dalnono.elnero.licensing.ReloginPrompt;
import com.dalnono.elnero.util.ElneroUrl;
import com.dalnono.elnero.util.NormalException;
import com.dalnono.elnero.util.StringUtilities;
import com.dalnono.elnero.util.http.NetworkUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.time.Instant;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLHandshakeException;

import org.openide.util.Exceptions;

/**
 * Process-wide cache of the upstream tokens for the current Elnero ID access token, with an SSO
 * re-login prompt when the exchange or a SAML assertion needs it.
 */
public class TokenExchange {

    private static final Logger LOG = Logger.getLogger(TokenExchange.class.getName());
    /**
     * Used as both the connect and the read timeout of the single token request.
     */
    private static final int TIMEOUT_MILLIS = 15 * 1000; // [ms]
    private static final String TRACEPARENT_HEADER_KEY = "traceparent";
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();


    private static final TokenExchange INSTANCE = new TokenExchange();

    /**
     * Access token that lastUpstreamTokens was fetched with; the pair is written together on
     * success and cleared together on failure in fetchUpstreamTokens.
     */
    private String lastAccessToken;
    private UpstreamTokens lastUpstreamTokens;

    /**
     * Until this instant triggerSSORelogin shows the expired-token notification instead of
     * prompting. Starting at construction time means the first re-login may prompt right away.
     */
    private Instant dontPromptReloginUntil = Instant.now();

    /**
     * Package-private, so code in this package can build instances besides INSTANCE and seed their
     * cache through setState.
     */
    TokenExchange() {
    }

    protected String getAccessToken() {
        return LicenseManager.getInstance().getAccessToken();
    }

    void setState(final String accessToken, final UpstreamTokens tokens) {
        this.lastAccessToken = accessToken;
        this.lastUpstreamTokens = tokens;
    }

    public static TokenExchange getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized, so concurrent callers share one fetch and one prompt. While a re-login prompt
     * is waiting, the lock stays held and other callers block until the user answers.
     */
    public synchronized UpstreamTokens exchangeToken() throws UpstreamTokenException, IOException {
        final String accessToken = getAccessToken();
        if (accessToken == null) {
            LOG.log(Level.INFO, "Token exchange failed, no access token");
            throw new IOException("Access token missing for Elnero ID login");
        }

        // Tokens fetched for a different access token are never reused, even if they have not
        // expired.
        if (!accessToken.equals(lastAccessToken)) {
            lastUpstreamTokens = null;
        }

        // Tokens without SSO never report expiry, so they are reused for as long as the access
        // token stays the same.
        if (lastUpstreamTokens == null || lastUpstreamTokens.isExpired()) {
            try {
                fetchUpstreamTokens(accessToken);
            } catch (final TokenExchangeHttpException ex) {
                // HTTP 400 and 424 can be resolved by a re-login; other codes cannot
                final int statusCode = ex.getStatusCode();
                if(statusCode == HttpURLConnection.HTTP_BAD_REQUEST || statusCode == 424) {
                    LOG.log(Level.WARNING, "Upstream token exchange rejected (HTTP 400); re-login required");
                    final boolean didRelogin = triggerSSORelogin();
                    if (didRelogin) {
                        return tryWithFreshAccessToken();
                    }
                    // The flag is read after the prompt returns, so a "don't ask" answer given in
                    // this very prompt already marks the exception for silent logging.
                    throw new UpstreamTokenException(
                            "SSO token has expired; cannot continue without a re-login",
                            isInSilentPeriod()
                    );
                }
                LOG.log(Level.WARNING, "Upstream token exchange failed with HTTP {0}", statusCode);
                // Other status codes give a plain IOException rather than UpstreamTokenException,
                // so they carry no silent-logging flag and cause no prompt.
                throw new IOException("Upstream token(s) has expired; cannot continue without a re-login");
            }
        }

        // An expired SAML SSO assertion requires a re-login before proceeding
        if (lastUpstreamTokens.isSsoConfigured() && lastUpstreamTokens.isSAML() && lastUpstreamTokens.isExpired()) {
            // Reached with cached tokens and with tokens just fetched. A freshly fetched SAML
            // token whose expiry falls within the 60-second buffer therefore also prompts at once.
            LOG.log(Level.WARNING, "SAML SSO token has expired; re-login required");
            final boolean didRelogin = triggerSSORelogin();
            if (didRelogin) {
                return tryWithFreshAccessToken();
            }
            throw new UpstreamTokenException(
                    "SSO token has expired; cannot continue without a re-login",
                    isInSilentPeriod()
            );
        }

        return lastUpstreamTokens;
    }

    /**
     * Returns true only when the user completes a re-login. It blocks the calling thread until one
     * of the three callbacks counts down the latch, and the wait has no timeout.
     */
    protected boolean triggerSSORelogin() {
        // The callback may run on another thread, so its result is handed back through an
        // AtomicBoolean that is read after the latch opens.
        final AtomicBoolean didRelogin = new AtomicBoolean(false);

        // While the user asked not to be prompted, behave as if the re-login was rejected.
        final Instant now = Instant.now();
        if (now.isBefore(dontPromptReloginUntil)) {
            final long nowSeconds = now.getEpochSecond();
            final long untilSeconds = dontPromptReloginUntil.getEpochSecond();
            // Whole-second difference. For example, until at 12:00:30.9 and now at 12:00:10.2
            // gives 30 - 10 = 20 seconds in the log.
            final long diff = untilSeconds - nowSeconds;
            LOG.log(Level.INFO, "Re-login prompt for upstream token exchange will not be asked for another {0} seconds", diff);
            TokenExpiredNotifier.getDefault().showNotification();
            return false;
        }

        final CountDownLatch latch = new CountDownLatch(1);
        ReloginPrompt.getDefault().promptRelogin(
                "Upstream token for Custom Data Sources expired. "
                        + "Re-login is required in order to continue Custom Data Source operations.\n\n"
                        + "Would you like to re-login now?",
                new ReloginPrompt.Callback() {
                    @Override
                    public void reloginPerformed() {
                        didRelogin.set(true);
                        TokenExpiredNotifier.getDefault().clearNotification();
                        LOG.log(Level.INFO, "User performed relogin");
                        latch.countDown();
                    }

                    @Override
                    public void userRejected() {
                        TokenExpiredNotifier.getDefault().showNotification();
                        LOG.log(Level.INFO, "User rejected and will be asked");
                        latch.countDown();
                    }

                    @Override
                    public void userRejectedWithDontAsk(final long durationInSeconds) {
                        TokenExpiredNotifier.getDefault().showNotification();
                        // For example, 3600 starts an hour in which each prompt-requiring failure
                        // shows the notification and throws UpstreamTokenException with
                        // logSilently true.
                        dontPromptReloginUntil = Instant.now().plusSeconds(durationInSeconds);
                        LOG.log(Level.INFO, "User rejected and will not be asked for {0} seconds", durationInSeconds);
                        latch.countDown();
                    }
                }
        );
        try {
            latch.await();
        } catch (final InterruptedException ex) {
            // Restores the interrupt flag for the caller and treats the interruption as a refusal.
            Thread.currentThread().interrupt();
            return false;
        }

        return didRelogin.get();
    }

    /**
     * Fetches the upstream tokens again using the access token obtained by the re-login.
     */
    private UpstreamTokens tryWithFreshAccessToken() throws UpstreamTokenException, IOException {
        try {
            final String freshAccessToken = getAccessToken();
            if (freshAccessToken == null) {
                LOG.log(Level.INFO, "Token exchange failed, no access token after re-login");
                throw new IOException("Access token missing after re-login");
            }

            // Does not prompt again. An HTTP error here becomes an UpstreamTokenException, so one
            // exchangeToken call prompts at most once.
            fetchUpstreamTokens(freshAccessToken);
            return lastUpstreamTokens;
        } catch (final TokenExchangeHttpException ex) {
            LOG.log(Level.WARNING, "Upstream token exchange after re-login failed with HTTP {0}", ex.getStatusCode());
            throw new UpstreamTokenException(
                    "Upstream token exchange after re-login failed. Please contact to your admin.");
        }
    }

    /**
     * Stores the fetched tokens with the access token they belong to. Any failure clears both, so
     * the next exchangeToken call fetches again instead of reusing stale tokens.
     */
    private void fetchUpstreamTokens(final String accessToken) throws IOException {
        try {
            lastUpstreamTokens = fetchAndParseUpstreamTokens(accessToken);
            lastAccessToken = accessToken;
        } catch (final TokenExchangeHttpException ex) {
            lastAccessToken = null;
            lastUpstreamTokens = null;
            throw ex;
        } catch (final IOException ex) {
            lastAccessToken = null;
            lastUpstreamTokens = null;

            // Proxy tunnel refusals, PKIX certificate path failures and transport failures count
            // as expected communication problems and go to NormalException.logStackTrace.
            // Everything else goes to the platform's Exceptions.printStackTrace.
            final Throwable cause = ex.getCause();
            String msg = cause == null ? null : cause.getMessage();
            boolean validCommsIssue = !StringUtilities.isNullOrEmpty(msg) && msg.contains("Unable to tunnel through proxy. Proxy returns");
            validCommsIssue = validCommsIssue || (cause instanceof SSLHandshakeException && !StringUtilities.isNullOrEmpty(msg) && msg.contains("PKIX path building failed"));
            if (validCommsIssue || NetworkUtils.isTransportFailure(ex, false)) {
                NormalException.logStackTrace(ex);
            } else {
                Exceptions.printStackTrace(ex);
            }
            throw ex;
        }
    }

    protected UpstreamTokens fetchAndParseUpstreamTokens(String accessToken) throws IOException {
        HttpAgent httpAgent = null;
        try {
            // A fresh random UUID is sent as the traceparent header and logged, so a single
            // request can be matched across logs.
            String traceId = UUID.randomUUID().toString();
            LOG.log(Level.INFO, "Fetching upstream token(s), traceId: {0}", traceId);
            final String requestUrl = ElneroUrl.getCurrent().getGatewayBase() + "/v1/token/upstream";
            httpAgent = createHttpAgent(requestUrl, accessToken);
            httpAgent.setRequestHeader(TRACEPARENT_HEADER_KEY, traceId);
            httpAgent.doGet();

            return parseUpstreamTokensResponse(getResponseBody(httpAgent));
        } catch (IOException ex) {
            // When the agent has an error body, it is read as a problem-details document, and the
            // failure is rethrown as a TokenExchangeHttpException with the response code and the
            // problem's title. With no body, the original exception propagates.
            if (httpAgent != null) {
                String errorAsString = null;
                try {
                    errorAsString = httpAgent.getErrorAsString();
                } catch (NullPointerException npe) {
                    //ignore if no output
                }
                if (errorAsString != null) {
                    LOG.log(Level.WARNING, "Error on fetching upstream token(s): \n{0}", errorAsString);
                    final TokenExchangeProblemDetails problem = OBJECT_MAPPER.readValue(errorAsString, TokenExchangeProblemDetails.class);
                    throw new TokenExchangeHttpException(httpAgent.getResponseCode(), problem.getTitle());
                }
            }
            throw ex;
        }
    }

    /**
     * Missing keys give null through path and asText(null), and a missing sso object means SSO is
     * not configured. For example,
     * {"elneroUpstreamToken":"a","sso":{"configured":true,"type":"SAML","upstreamToken":"b"}}
     * yields SAML tokens "a" and "b".
     */
    UpstreamTokens parseUpstreamTokensResponse(final String json) throws IOException {
        final JsonNode root = OBJECT_MAPPER.readTree(json);

        final String elneroIDToken = root.path("elneroUpstreamToken").asText(null);

        final JsonNode ssoNode = root.path("sso");
        final boolean ssoConfigured = ssoNode.path("configured").asBoolean(false);

        UpstreamTokens.SsoType ssoType = null;
        String ssoToken = null;
        if (ssoConfigured) {
            final String typeStr = ssoNode.path("type").asText(null);
            if (typeStr != null) {
                try {
                    // valueOf needs the exact enum name, so a type such as "saml" fails and is
                    // reported as a backend misconfiguration.
                    ssoType = UpstreamTokens.SsoType.valueOf(typeStr);
                } catch (final IllegalArgumentException ex) {
                    LOG.log(Level.WARNING, "Unknown SSO type in upstream token response: {0}", typeStr);
                    throw new IOException("Backend environment is misconfigured for SSO, please contact to your admin.");
                }
            }
            ssoToken = ssoNode.path("upstreamToken").asText(null);
        }

        return UpstreamTokens.parse(elneroIDToken, ssoConfigured, ssoType, ssoToken);
    }

    private HttpAgent createHttpAgent(final String urlStr, final String accessToken) throws MalformedURLException {
        final URL url = new URL(urlStr);
        final HttpAgent httpAgent = new HttpAgent(url);
        httpAgent.setConnectTimeout(TIMEOUT_MILLIS);
        httpAgent.setReadTimeout(TIMEOUT_MILLIS);
        httpAgent.setAccessToken(accessToken);
        return httpAgent;
    }

    /**
     * A 2xx response returns the trimmed body. Any other code is logged with its error body and
     * thrown; for example, 503 gives "Could not retrieve upstream token. Error code: 503".
     */
    private String getResponseBody(HttpAgent httpAgent) throws IOException {
        final int responseCode = httpAgent.getResponseCode();
        if (responseCode >= 200 && responseCode < 300) {
            return httpAgent.getContentAsString().trim();
        }

        String errorAsString = null;
        try {
            errorAsString = httpAgent.getErrorAsString();
        } catch (NullPointerException npe) {
            //ignore if no output
        }
        LOG.log(Level.WARNING, "Http request failed. Error code: {0}\nError body: {1}",
                new Object[]{responseCode, errorAsString});

        final String message;
        switch (responseCode) {
            case HttpURLConnection.HTTP_BAD_REQUEST:
                message = "No valid upstream token";
                break;
            default:
                message = "Could not retrieve upstream token";
        }
        throw new TokenExchangeHttpException(responseCode, message + ". Error code: " + responseCode);
    }

    /**
     * True while the user's "don't ask" period from triggerSSORelogin is still running.
     */
    private boolean isInSilentPeriod() {
        return Instant.now().isBefore(dontPromptReloginUntil);
    }
}
