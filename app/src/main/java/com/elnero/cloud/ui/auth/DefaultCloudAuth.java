/*
 * Signs the user in to cloud sync through a public Keycloak client that uses PKCE. Endpoints start
 * from built-in URL defaults and can be overridden by a config file in the user directory, which
 * is read again each time a client is built. init restores a saved refresh token from module
 * preferences, while login either refreshes an expired session or runs a desktop browser sign-in.
 * Each successful token fetch arms a daemon Timer that refreshes shortly before expiry and retries
 * timed-out refreshes up to twice. authResult, nextTokenExpiration and timer are shared between
 * callers and the timer thread, and failed sessions in free online license mode bring the license
 * wizard back.
 */
package com.elnero.cloud.ui.auth;

import com.elnero.cloud.CloudAuth;
import com.dalnono.elnero.licensing.LicenseManager;
import com.dalnono.elnero.licensing.mode.LicenseMode;
import com.dalnono.elnero.licensing.ui.LicenseWizardDisplayer;
import com.dalnono.elnero.licensing.ui.product.ProductSelectionResult;
import com.dalnono.elnero.licensing.ui.wizard.LicenseWizard;
import com.dalnono.elnero.util.ElneroUrl;
import com.dalnono.elnero.util.NormalException;
import com.dalnono.elnero.util.StringUtilities;
import com.dalnono.elnero.util.Version;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.keycloak.adapters.KeycloakDeployment;
import org.keycloak.adapters.KeycloakDeploymentBuilder;
import org.keycloak.adapters.ServerRequest;
import org.keycloak.jose.jws.JWSInputException;
import org.keycloak.representations.AccessToken;
import org.keycloak.representations.RefreshToken;
import org.keycloak.representations.adapters.config.AdapterConfig;
import org.keycloak.util.TokenUtil;
import org.openide.modules.Places;
import org.openide.util.Exceptions;
import org.openide.util.NbPreferences;

public class DefaultCloudAuth extends CloudAuth {
    /**
     * These defaults are read once when the class loads; the instance fields below start from
     * them, and readCloudDebugConfig falls back to them for any key the file lacks.
     */
    private static final String CLOUD_SYNC_URL = ElneroUrl.getCurrent().getCloudSync();
    private static final String CLOUD_UI_URL = ElneroUrl.getCurrent().getGotoVaultUi();
    private static final String CLOUD_CASES_URL = ElneroUrl.getCurrent().getGotoVaultCases();
    private static final String CLOUD_CASES_TEXT = ElneroUrl.getCurrent().getGotoVaultCasesText();
    private static final String KEYCLOAK_ISSUER_URL_PREFIX = ElneroUrl.getCurrent().getAuthIssuerPrefix();
    private static final String KEYCLOAK_REALM = ElneroUrl.getCurrent().getAuthRealm();
    private static final String KEYCLOAK_CLIENT_ID = ElneroUrl.getCurrent().getAuthClientId();

    /**
     * Preference key, under this module's node, that holds the refresh token; an empty string
     * means none is saved.
     */
    private static final String PREF_REFRESH_TOKEN = "elnero.auth.refresh.token";
    /**
     * Seconds taken off a token's lifetime when scheduling its refresh, so the refresh runs before
     * the token lapses.
     */
    private static final int REFRESH_BUFFER_SECONDS = 90;

    private static final Logger LOG = Logger.getLogger(DefaultCloudAuth.class.getName());

    private String cloudSyncUrl = CLOUD_SYNC_URL;
    private String cloudUiUrl = CLOUD_UI_URL;
    private String cloudCasesUrl = CLOUD_CASES_URL;
    private String cloudCasesText = CLOUD_CASES_TEXT;
    private String keycloakIssuerUrlPrefix = KEYCLOAK_ISSUER_URL_PREFIX;
    private String keycloakRealm = KEYCLOAK_REALM;
    private String keycloakClientId = KEYCLOAK_CLIENT_ID;

    /**
     * Set only through setCloudAuthEnabled; isCloudAuthEnabled also reports true for beta builds
     * when this is false.
     */
    private boolean cloudAuthEnabled = false;
    /**
     * Client holding the current tokens; null means signed out, and several methods dereference it
     * without checking.
     */
    private CloudAuthKeycloakInstalled authResult;
    /**
     * Local estimate of when the session lapses: now plus the shorter of the access and refresh
     * lifetimes at the moment tokens were fetched. Null when signed out.
     */
    private Instant nextTokenExpiration;
    /**
     * Upper limit on the delay before a scheduled refresh; defaults to 3600 and can be replaced by
     * token-refresh-seconds in the config file.
     */
    private int refreshSeconds = 3600;
    /**
     * At most one refresh task is pending, because each new schedule cancels the previous timer.
     */
    private Timer timer;

    @Override
    public void init(boolean showCloudCasesUrl) {
        // Config is read before the token is restored; createKeycloakClient reads the same file
        // again when it builds the client.
        readCloudDebugConfig();
        loadRefreshToken(showCloudCasesUrl);
    }

    @Override
    public void setCloudAuthEnabled(boolean cloudAuthEnabled) {
        this.cloudAuthEnabled = cloudAuthEnabled;
    }

    @Override
    public boolean isCloudAuthEnabled() {
        return cloudAuthEnabled || Version.getCurrent().isBetaBuild();
    }

    @Override
    public String getCloudSyncUrl() {
        return cloudSyncUrl;
    }

    @Override
    public String getCloudUiUrl() {
        return cloudUiUrl;
    }

    public String getCloudCasesUrl() {
        return cloudCasesUrl;
    }

    @Override
    public boolean isAuthorized() {
        // Logs token details when FINEST logging is on; the summary string is discarded here.
        printTokenSpecs(false);
        // The null checks come first because getAccessToken dereferences authResult; all five
        // checks must pass.
        return authResult != null
                && nextTokenExpiration != null
                && Instant.now().isBefore(nextTokenExpiration)
                && getAccessToken() != null
                && getAccessToken().isActive();
    }

    @Override
    public String getProblemMessage(boolean log) {
        // Returns the token summary only when log is true or FINEST logging is enabled; otherwise
        // an empty string.
        return printTokenSpecs(log);
    }

    public AccessToken getAccessToken() {
        // Throws when signed out, so callers must make sure authResult is set first.
        return authResult.getToken();
    }

    @Override
    public String getAccessTokenString() {
        return authResult.getTokenString();
    }

    @Override
    public void login(boolean canResetRetriesForFailedRefresh, boolean useSystemBrowser, boolean showCloudCasesUrl, boolean enforceReAuthentication, boolean switchOrg) throws Exception {
        // An already valid session makes login return without any network call.
        if (isAuthorized()) {
            return;
        }

        boolean refreshSuccess = false;
        // Two retries are allowed for timed-out refreshes only when the caller permits resets;
        // otherwise none.
        int retriesForFailedRefresh = canResetRetriesForFailedRefresh ? 2 : 0;

        // A refresh is tried only once the local expiry has passed. With no expiry (never signed
        // in), or an inactive token before that time, login goes straight to the browser.
        if (nextTokenExpiration != null && Instant.now().isAfter(nextTokenExpiration)) {
            refreshSuccess = tryRefreshAccessToken(canResetRetriesForFailedRefresh, retriesForFailedRefresh);
        }

        if (!refreshSuccess) {
            // Switching the organization needs a new sign-in on the server.
            loginToKeycloakWithBrowser(canResetRetriesForFailedRefresh, retriesForFailedRefresh, useSystemBrowser, showCloudCasesUrl, enforceReAuthentication || switchOrg);
            // tryRefreshAccessToken sets the expiry itself on success, so it only needs computing
            // here after a browser login.
            nextTokenExpiration = getNextTokenExpiration();
        }
    }

    @Override
    public String getAuthUrl(boolean showCloudCasesUrl, boolean enforceReAuthentication, boolean switchOrg) {
        String authUrl = null;
        try {
            // Replaces the current client with a fresh one, so tokens held before are dropped; the
            // URL is null when building the client or the URL fails.
            authResult = createKeycloakClient(showCloudCasesUrl);
            authUrl = authResult.getLoginDesktopUrl(enforceReAuthentication || switchOrg);
        } catch (Exception ex) {
            NormalException.logStackTrace(ex);
        }
        return authUrl;
    }

    @Override
    public void reset() {
        // The timer is cancelled first so a pending refresh cannot bring the session back after
        // the reset.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        authResult = null;
        nextTokenExpiration = null;
        // With authResult null this saves an empty string, so the next init restores nothing.
        saveRefreshToken();
    }

    private void scheduleRefresh(long expiresInSeconds, boolean canResetRetriesForFailedRefresh, int retriesForFailedRefresh) {
        String refreshToken = authResult.getRefreshToken();
        // No refresh is scheduled without a refresh token or when the lifetime is not positive.
        if (StringUtilities.isNullOrEmpty(refreshToken) || expiresInSeconds <= 0) {
            return;
        }

        scheduleRefresh(refreshToken, expiresInSeconds, canResetRetriesForFailedRefresh, retriesForFailedRefresh);
    }

    private void scheduleRefresh(String refreshToken, long expiresInSeconds, boolean canResetRetriesForFailedRefresh, int retriesForFailedRefresh) {
        if (refreshToken == null || expiresInSeconds <= 0) {
            return;
        }

        // Refresh a little before the token expires
        long delaySeconds = Math.max(0, Math.min(refreshSeconds, expiresInSeconds - REFRESH_BUFFER_SECONDS));

        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        // The daemon flag keeps this timer thread from holding the JVM open on exit.
        timer = new Timer("Token Refresh", true);
        timer.schedule(new TimerTask() {
            // The retry settings are copied into the task so each scheduled run keeps the budget
            // it was created with.
            final boolean localCanResetRetriesForFailedRefresh = canResetRetriesForFailedRefresh;
            final int localRetries = retriesForFailedRefresh;

            @Override
            public void run() {
                // On success this call has already armed the next refresh; on a timed-out failure
                // with retries left it has armed a retry in 120 s.
                boolean refreshSuccess = tryRefreshAccessToken(localCanResetRetriesForFailedRefresh, localRetries);
                // Acts only when the refresh worked or no retries remain; after a failure with
                // retries left, the session is left as it is.
                if (refreshSuccess || localRetries <= 0) {
                    if (!refreshSuccess) {
                        authResult = null;
                        nextTokenExpiration = null;
                    }
                    // Persists the new refresh token after a success, or an empty one after the
                    // session was cleared.
                    saveRefreshToken();

                    // After a final failure, free online mode puts the user back through the
                    // license wizard.
                    if (!refreshSuccess && LicenseManager.getInstance().getLicenseMode(false).isFreeOnlineMode()) {
                        redoLogin();
                    }
                }
            }
        }, delaySeconds * 1000);
    }

    private boolean tryRefreshAccessToken(boolean canResetRetriesForFailedRefresh, int retriesForFailedRefresh) {
        // Without a client there is nothing to refresh, so this returns false.
        if (authResult != null) {
            try {
                refreshAccessToken(canResetRetriesForFailedRefresh);
                nextTokenExpiration = getNextTokenExpiration();
                return true;
            } catch (Exception ex) {
                String msg = ex.getMessage();
                LOG.log(Level.WARNING, "Token could not be refreshed: {0}", msg);
                if (retriesForFailedRefresh > 0) {
                    // Only errors whose message contains "timed out" are retried. Starting from 2,
                    // a refresh that keeps timing out is retried with 1 and then 0; the timer run
                    // with 0 retries then clears the session, for three attempts in all.
                    if (!StringUtilities.isNullOrEmpty(msg) && msg.contains("timed out")) {
                        int retryInSec = 120;
                        scheduleRefresh(retryInSec, canResetRetriesForFailedRefresh, retriesForFailedRefresh - 1);
                        return false;
                    }
                }
            }
        }
        return false;
    }

    private void refreshAccessToken(boolean canResetRetriesForFailedRefresh) throws Exception {
        authResult.refreshToken();
        LOG.info("Access token refreshed");
        // A successful refresh restores the full budget of two retries when resets are allowed,
        // otherwise it keeps zero.
        if (canResetRetriesForFailedRefresh) {
            scheduleRefresh(getExpiresIn(), true, 2);
        } else {
            scheduleRefresh(getExpiresIn(), false, 0);
        }
    }

    private void loginToKeycloakWithBrowser(boolean canResetRetriesForFailedRefresh, int retriesForFailedRefresh, boolean useSystemBrowser, boolean showCloudCasesUrl, boolean enforceReAuthentication) throws Exception {
        // The old client is kept so loginToKeycloak can reuse it; authResult stays null if that
        // login throws, and the exception goes to the caller.
        CloudAuthKeycloakInstalled previousAuthResult = authResult;

        if (authResult != null) {
            authResult = null;
        }
        authResult = loginToKeycloak(previousAuthResult, useSystemBrowser, showCloudCasesUrl, enforceReAuthentication);
        String accessToken = authResult.getTokenString();
        // The refresh token is saved even when no access token came back.
        saveRefreshToken();
        if (!StringUtilities.isNullOrEmpty(accessToken)) {
            LOG.info("Received access token");
            scheduleRefresh(getExpiresIn(), canResetRetriesForFailedRefresh, retriesForFailedRefresh);
        } else {
            LOG.severe("Did not receive access token");
        }
    }

    private CloudAuthKeycloakInstalled loginToKeycloak(CloudAuthKeycloakInstalled keycloak, boolean useSystemBrowser, boolean showCloudCasesUrl, boolean enforceReAuthentication) throws Exception {
        // A new client, built from freshly read config, is used when there is none or the system
        // browser is requested; otherwise the earlier client is reused.
        if (keycloak == null || useSystemBrowser) {
            keycloak = createKeycloakClient(showCloudCasesUrl);
        }

        keycloak.loginDesktop(useSystemBrowser, enforceReAuthentication);
        return keycloak;
    }

    private void saveRefreshToken() {
        String refreshToken = "";
        if (authResult != null) {
            // The token itself never reaches the log, only whether it is empty.
            refreshToken = authResult.getRefreshToken();
        }
        LOG.log(Level.FINE, "Saving refresh token: {0}", StringUtilities.isNullOrEmpty(refreshToken) ? "<empty>" : "<redacted>");
        NbPreferences.forModule(this.getClass()).put(PREF_REFRESH_TOKEN, refreshToken);
    }

    private void loadRefreshToken(boolean showCloudCasesUrl) {
        try {
            String refreshToken = NbPreferences.forModule(this.getClass()).get(PREF_REFRESH_TOKEN, ""); //NON-NLS
            LOG.log(Level.FINE, "Loaded refresh token: {0}", StringUtilities.isNullOrEmpty(refreshToken) ? "<empty>" : "<redacted>");
            if (!StringUtilities.isNullOrEmpty(refreshToken)) {
                LOG.info("Refreshing access token");
                // The saved refresh token is exchanged with a newly built client; any failure
                // falls to the catch blocks below.
                authResult = createKeycloakClient(showCloudCasesUrl);
                authResult.refreshToken(refreshToken);
                LOG.info("Access token refreshed");
                // if we got here the refresh token was still valid
                scheduleRefresh(getExpiresIn(), true, 2);
                nextTokenExpiration = getNextTokenExpiration();
            } else { // this happens only when the refresh token is empty, not when it goes expired
                LicenseMode licenseMode = LicenseManager.getInstance().getLicenseMode(false);
                if (licenseMode.isFreeOnlineMode()) {
                    redoLogin();
                }
            }
        } catch (ServerRequest.HttpFailure ex) {
            redoLogin(ex);
        } catch (Exception ex) {
            // Any other error clears the session and is reported, with no wizard.
            authResult = null;
            nextTokenExpiration = null;
            Exceptions.printStackTrace(ex);
        }
    }

    private void redoLogin() {
        // Always asks for the wizard, which still appears only in free online mode.
        redoLogin(true);
    }

    private void redoLogin(ServerRequest.HttpFailure ex) {
        // Example: status 400 clears the session and may show the wizard, while a 500 only clears
        // it.
        redoLogin(ex.getStatus() == 400);
    }

    private void redoLogin(boolean showWizard) {
        // The session is cleared whether or not the wizard is shown.
        this.authResult = null;
        this.nextTokenExpiration = null;
        if (showWizard) {
            try {
                LicenseManager licMan = LicenseManager.getInstance();
                LicenseMode licenseMode = licMan.getLicenseMode(false);
                if (licenseMode.isFreeOnlineMode()) {
                    // The wizard starts with ProductSelectionResult.RUN_CE already chosen.
                    LicenseWizard.setProductSelectionResult(ProductSelectionResult.RUN_CE);
                    LicenseWizardDisplayer.getDefault().run();
                }
            } catch (Exception ex) {
                Exceptions.printStackTrace(ex);
            }
        }
    }

    private void readCloudDebugConfig() {
        // Reads etc/cloud-debug.conf in the platform user directory. Each missing key falls back
        // to its built-in default, not to the value read last time, and every value is trimmed.
        File configFile = new File(Places.getUserDirectory(), "etc/cloud-debug.conf");
        try (FileInputStream in = new FileInputStream(configFile)) {
            Properties properties = new Properties();
            properties.load(in);
            cloudSyncUrl = properties.getProperty("cloud-sync-url", CLOUD_SYNC_URL).trim();
            cloudUiUrl = properties.getProperty("cloud-ui-url", CLOUD_UI_URL).trim();
            cloudCasesUrl = properties.getProperty("cloud-cases-url", CLOUD_CASES_URL).trim();
            cloudCasesText = properties.getProperty("cloud-cases-text", CLOUD_CASES_TEXT).trim();
            keycloakIssuerUrlPrefix = properties.getProperty("keycloak-issuer-url-prefix", KEYCLOAK_ISSUER_URL_PREFIX).trim();
            keycloakRealm = properties.getProperty("keycloak-realm", KEYCLOAK_REALM).trim();
            keycloakClientId = properties.getProperty("keycloak-client-id", KEYCLOAK_CLIENT_ID).trim();
            // An absent or empty token-refresh-seconds, or one that is not a number, leaves
            // refreshSeconds at its current value.
            String refreshSecondsStr = properties.getProperty("token-refresh-seconds", "").trim();
            if (!StringUtilities.isNullOrEmpty(refreshSecondsStr)) {
                try {
                    refreshSeconds = Integer.parseInt(refreshSecondsStr);
                } catch (NumberFormatException ex) {
                    LOG.log(Level.SEVERE, "Failed to parse token refresh seconds: {0}", refreshSecondsStr);
                }
            }
        } catch (FileNotFoundException ex) {
            // A missing file is normal, so it is logged at FINE and all fields keep their current
            // values.
            LOG.log(Level.FINE, "Cannot open Cloud Debug config file", ex);
        } catch (IOException ex) {
            LOG.log(Level.WARNING, "Error opening Cloud Debug config file", ex);
        }
    }

    private CloudAuthKeycloakInstalled createKeycloakClient(boolean showCloudCasesUrl) throws Exception {
        // The config is re-read here so each new client sees the file's current endpoints.
        readCloudDebugConfig();

        AdapterConfig adapterConfig = new AdapterConfig();
        adapterConfig.setRealm(keycloakRealm);
        adapterConfig.setAuthServerUrl(keycloakIssuerUrlPrefix);
        adapterConfig.setResource(keycloakClientId);
        // A public client sends no secret; PKCE secures the authorization code exchange, and
        // certificate checks stay on.
        adapterConfig.setPublicClient(true); // not confidential
        adapterConfig.setUseResourceRoleMappings(true);
        adapterConfig.setPkce(true);
        adapterConfig.setDisableTrustManager(false);

        KeycloakDeployment deployment = KeycloakDeploymentBuilder.build(adapterConfig);
        CloudAuthKeycloakInstalled keycloak = new CloudAuthKeycloakInstalled(deployment);
        keycloak.setIsMessageHTML(true);

        // The page the browser shows after sign-in includes the cloud cases link and text only
        // when showCloudCasesUrl is true.
        String successHtml = CloudAuthHtmlUtil.getBrowserSuccessHtml(showCloudCasesUrl, cloudCasesUrl, cloudCasesText);
        keycloak.setMessageLoginSuccess(successHtml);

        String errorHtml = CloudAuthHtmlUtil.getBrowserErrorHtml();
        keycloak.setMessageError(errorHtml);

        keycloak.setLocale(Locale.ENGLISH);

        return keycloak;
    }

    private Instant getNextTokenExpiration() {
        // Example: with access expiring in 300 s and refresh in 1800 s, the expiry is now plus 300
        // s.
        return Instant.now().plus(getExpiresIn(), ChronoUnit.SECONDS);
    }

    private long getExpiresIn() {
        // The shorter lifetime wins, because the session ends when either token expires.
        return Math.min(
                authResult.getTokenResponse().getExpiresIn(),
                authResult.getTokenResponse().getRefreshExpiresIn());
    }


    // logs the token details and returns a short summary of them
    private String printTokenSpecs(boolean forceLog) {
        // Without forceLog, details are gathered only when FINEST logging is enabled.
        if (!forceLog) {
            forceLog = this.isDebugging();
        }
        String msg = "";
        // The summary builds up as "System UNIX time: <ms>; Access exp: <ms>, active: <b>,
        // isExpired: <b>; Refresh exp: <ms>".
        if (forceLog && authResult != null && this.getAccessToken() != null) {
            LOG.log(Level.FINEST, "============");

            // the date of the elnero's system 
            LOG.log(Level.FINEST, "System UNIX time");
            long currentMillis = System.currentTimeMillis();
            LOG.log(Level.FINEST, "  date: {0}: {1}", new Object[]{currentMillis, new Date(currentMillis)});
            msg += "System UNIX time: " + currentMillis;
            LOG.log(Level.FINEST, "-------------");
            LOG.log(Level.FINEST, "Access Token");
            Long exp = getAccessToken().getExp();
            LOG.log(Level.FINEST, "  exp (expiry time): {0}: {1}", new Object[]{exp, new Date(((long) exp) * 1000)});
            // exp is in seconds, so it is multiplied by 1000 to match the millisecond system time
            // above.
            msg += "; Access exp: " + exp * 1000;
            Long iat = getAccessToken().getIat();
            LOG.log(Level.FINEST, "  iat (issued at): {0}: {1}", new Object[]{iat, new Date(((long) iat) * 1000)});
            Long authTime = getAccessToken().getAuth_time();
            LOG.log(Level.FINEST, "  auth_time: {0}: {1}", new Object[]{authTime, new Date(((long) authTime) * 1000)});
            LOG.log(Level.FINEST, "  aud (audience): {0}", getAccessToken().getAudience());
            Long nbf = getAccessToken().getNbf();
            LOG.log(Level.FINEST, "  notBefore: {0}", nbf);
            Long lifespanSeconds;
            // The lifespan is measured from notBefore when the token has one, otherwise from
            // issued-at.
            if (nbf == null) {
                lifespanSeconds = getAccessToken().getExp() - getAccessToken().getIat();
            } else {
                lifespanSeconds = getAccessToken().getExp() - nbf;
            }
            LOG.log(Level.FINEST, "  access token lifespan (seconds): {0}", lifespanSeconds);
            LOG.log(Level.FINEST, "  access token lifespan (minutes): {0}", lifespanSeconds / 60);
            LOG.log(Level.FINEST, "  access token expires in minutes: {0}", authResult.getTokenResponse().getExpiresIn() / 60);
            // Email and raw token strings are logged only in dev builds with FINEST logging.
            if (isDevDebugging()) {
                LOG.log(Level.FINEST, "  email: {0}", getAccessToken().getEmail());
                LOG.log(Level.FINEST, "  azp (Authorized Parties): {0}", getAccessToken().getIssuedFor());
            }
            LOG.log(Level.FINEST, "  active: {0}", getAccessToken().isActive());
            msg += ", active: " + getAccessToken().isActive();
            LOG.log(Level.FINEST, "  isExpired: {0}", getAccessToken().isExpired());
            msg += ", isExpired: " + getAccessToken().isExpired();
            if (isDevDebugging()) {
                LOG.log(Level.FINEST, "  access token string : {0}", getAccessTokenString());
            }
            LOG.log(Level.FINEST, "-------------");
            LOG.log(Level.FINEST, "Refresh Token");
            String refreshTokenString = authResult.getRefreshToken();
            try {
                // If the refresh token cannot be parsed, the error is printed and the summary has
                // no refresh part.
                RefreshToken refreshToken = TokenUtil.getRefreshToken(refreshTokenString);
                exp = refreshToken.getExp();
                LOG.log(Level.FINEST, "  exp (expiry time): {0}: {1}", new Object[]{exp, new Date(((long) exp) * 1000)});
                msg += "; Refresh exp: " + exp * 1000;
                iat = refreshToken.getIat();
                LOG.log(Level.FINEST, "  iat (issued at): {0}: {1}", new Object[]{iat, new Date(((long) iat) * 1000)});
                nbf = refreshToken.getNbf();
                LOG.log(Level.FINEST, "  notBefore: {0}", nbf);
                if (nbf == null) {
                    lifespanSeconds = refreshToken.getExp() - refreshToken.getIat();
                } else {
                    lifespanSeconds = refreshToken.getExp() - nbf;
                }
                LOG.log(Level.FINEST, "  refresh token lifespan (seconds): {0}", lifespanSeconds);
                LOG.log(Level.FINEST, "  refresh token lifespan (minutes): {0}", lifespanSeconds / 60);
                LOG.log(Level.FINEST, "  refresh token expires in minutes: {0}", authResult.getTokenResponse().getRefreshExpiresIn() / 60);
                if (isDevDebugging()) {
                    LOG.log(Level.FINEST, "  azp (Authorized Parties): {0}", refreshToken.getIssuedFor());
                }
            } catch (JWSInputException ex) {
                Exceptions.printStackTrace(ex);
            }
            if (isDevDebugging()) {
                LOG.log(Level.FINEST, "  refresh token string: {0}", refreshTokenString);
            }
        }
        return msg;
    }

    private boolean isDevDebugging() {
        // True only for dev builds that also have FINEST logging enabled.
        return (Version.getCurrent().isDevBuild() && isDebugging());
    }

    private boolean isDebugging() {
        // FINEST logging on this class's logger is what counts as debugging.
        return LOG.isLoggable(Level.FINEST);
    }
}
