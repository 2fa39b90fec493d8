package com.elnero.cloud.ui.auth;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Desktop;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import org.keycloak.OAuth2Constants;
import org.keycloak.OAuthErrorException;
import org.keycloak.adapters.KeycloakDeployment;
import org.keycloak.adapters.ServerRequest;
import org.keycloak.adapters.rotation.AdapterTokenVerifier;
import org.keycloak.common.VerificationException;
import org.keycloak.common.util.KeycloakUriBuilder;
import org.keycloak.representations.AccessToken;
import org.keycloak.representations.AccessTokenResponse;

/**
 * Desktop login of an installed application against the Keycloak sign-in server, after the Keycloak
 * "installed" adapter: the browser is sent to the server's login page with a redirect to a one-shot
 * listener on this machine, which receives the authorization code; the code is exchanged for tokens
 * (public client with PKCE). The pages the browser shows afterwards are set by the caller, and the
 * login URL can be handed out first (getLoginDesktopUrl) for a browser the application does not open.
 */
public class CloudAuthKeycloakInstalled {

    private final KeycloakDeployment deployment;
    private boolean messageHTML;
    private String messageLoginSuccess = "Login successful. You may close this browser window.";
    private String messageError = "Error during login.";
    private Locale locale;

    private AccessTokenResponse tokenResponse;
    private String tokenString;
    private AccessToken token;
    private String refreshToken;

    // The pending login: the listener, state and PKCE verifier behind the last login URL handed out.
    private CallbackListener callback;
    private String loginUrl;
    private String state;
    private String codeVerifier;

    public CloudAuthKeycloakInstalled(KeycloakDeployment deployment) {
        this.deployment = deployment;
    }

    public void setIsMessageHTML(boolean messageHTML) {
        this.messageHTML = messageHTML;
    }

    public void setMessageLoginSuccess(String messageLoginSuccess) {
        this.messageLoginSuccess = messageLoginSuccess;
    }

    public void setMessageError(String messageError) {
        this.messageError = messageError;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    /**
     * Starts the listener the server redirects to and returns the login URL that leads there;
     * loginDesktop(false, ...) then waits for that redirect. Throws when the server's endpoints cannot
     * be resolved.
     */
    public synchronized String getLoginDesktopUrl(boolean enforceReAuthentication) throws IOException {
        // Resolving the auth URL asks the server for its endpoints; the deployment gives null when
        // that failed, and then no listener is started.
        KeycloakUriBuilder authUrl = deployment.getAuthUrl();
        if (authUrl == null) {
            throw new IOException("Sign-in server not reachable: " + deployment.getAuthServerBaseUrl());
        }
        authUrl = authUrl.clone();
        closeCallback();
        callback = new CallbackListener();
        state = UUID.randomUUID().toString();
        codeVerifier = generateCodeVerifier();
        authUrl.queryParam(OAuth2Constants.RESPONSE_TYPE, OAuth2Constants.CODE)
                .queryParam(OAuth2Constants.CLIENT_ID, deployment.getResourceName())
                .queryParam(OAuth2Constants.REDIRECT_URI, callback.getRedirectUri())
                .queryParam(OAuth2Constants.STATE, state)
                .queryParam(OAuth2Constants.SCOPE, OAuth2Constants.SCOPE_OPENID)
                .queryParam(OAuth2Constants.CODE_CHALLENGE, generateCodeChallenge(codeVerifier))
                .queryParam(OAuth2Constants.CODE_CHALLENGE_METHOD, OAuth2Constants.PKCE_METHOD_S256);
        if (locale != null) {
            authUrl.queryParam(OAuth2Constants.UI_LOCALES_PARAM, locale.getLanguage());
        }
        if (enforceReAuthentication) {
            authUrl.queryParam(OAuth2Constants.PROMPT, "login");
        }
        loginUrl = authUrl.buildAsString();
        return loginUrl;
    }

    /**
     * Blocks until the browser comes back with the authorization code, then gets the tokens. The
     * system browser is opened on a new login URL; otherwise the one from getLoginDesktopUrl is
     * awaited.
     */
    public void loginDesktop(boolean useSystemBrowser, boolean enforceReAuthentication) throws IOException, InterruptedException, VerificationException, OAuthErrorException, ServerRequest.HttpFailure {
        CallbackListener listener;
        String expectedState;
        synchronized (this) {
            if (callback == null || useSystemBrowser) {
                getLoginDesktopUrl(enforceReAuthentication);
            }
            listener = callback;
            expectedState = state;
        }
        try {
            if (useSystemBrowser) {
                Desktop.getDesktop().browse(URI.create(loginUrl));
            }
            listener.await();
            if (listener.error != null) {
                throw new OAuthErrorException(listener.error, listener.errorDescription);
            }
            if (!expectedState.equals(listener.state)) {
                throw new VerificationException("Invalid state");
            }
            if (listener.code == null) {
                throw new VerificationException("No authorization code received");
            }
            processCode(listener.code, listener.getRedirectUri());
        } finally {
            synchronized (this) {
                if (callback == listener) {
                    closeCallback();
                }
            }
        }
    }

    public void refreshToken() throws IOException, ServerRequest.HttpFailure, VerificationException {
        refreshToken(refreshToken);
    }

    public void refreshToken(String refreshToken) throws IOException, ServerRequest.HttpFailure, VerificationException {
        // The deployment gives no token URL when the server's endpoints could not be loaded.
        if (deployment.getTokenUrl() == null) {
            throw new IOException("Sign-in server not reachable: " + deployment.getAuthServerBaseUrl());
        }
        AccessTokenResponse response = ServerRequest.invokeRefresh(deployment, refreshToken);
        parseAccessToken(response);
    }

    public AccessToken getToken() {
        return token;
    }

    public String getTokenString() {
        return tokenString;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public AccessTokenResponse getTokenResponse() {
        return tokenResponse;
    }

    private void processCode(String code, String redirectUri) throws IOException, ServerRequest.HttpFailure, VerificationException {
        AccessTokenResponse response = ServerRequest.invokeAccessCodeToToken(deployment, code, redirectUri, null, codeVerifier);
        parseAccessToken(response);
    }

    private void parseAccessToken(AccessTokenResponse response) throws VerificationException {
        // The token is only taken once the verifier accepts its signature (realm keys from the server).
        AdapterTokenVerifier.VerifiedTokens tokens = AdapterTokenVerifier.verifyTokens(response.getToken(), response.getIdToken(), deployment);
        tokenResponse = response;
        tokenString = response.getToken();
        refreshToken = response.getRefreshToken();
        token = tokens.getAccessToken();
    }

    private void closeCallback() {
        if (callback != null) {
            callback.stop();
            callback = null;
        }
    }

    private static String generateCodeVerifier() {
        byte[] bytes = new byte[64];
        new SecureRandom().nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static String generateCodeChallenge(String codeVerifier) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(codeVerifier.getBytes(StandardCharsets.US_ASCII));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(digest);
        } catch (NoSuchAlgorithmException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * One-shot listener on the loopback interface that the server redirects the browser to.
     */
    private class CallbackListener {
        private final CountDownLatch received = new CountDownLatch(1);
        private final HttpServer server;
        private volatile String code;
        private volatile String error;
        private volatile String errorDescription;
        private volatile String state;

        CallbackListener() throws IOException {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", this::handle);
            server.start();
        }

        String getRedirectUri() {
            return "http://localhost:" + server.getAddress().getPort();
        }

        void await() throws InterruptedException {
            received.await();
        }

        void stop() {
            server.stop(0);
            received.countDown();
        }

        private void handle(HttpExchange exchange) throws IOException {
            Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
            // Requests without a code or an error (e.g. the browser asking for an icon) are not the
            // redirect.
            if (!params.containsKey(OAuth2Constants.CODE) && !params.containsKey(OAuth2Constants.ERROR)) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            code = params.get(OAuth2Constants.CODE);
            error = params.get(OAuth2Constants.ERROR);
            errorDescription = params.get(OAuth2Constants.ERROR_DESCRIPTION);
            state = params.get(OAuth2Constants.STATE);

            byte[] body = (error == null ? messageLoginSuccess : messageError).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", (messageHTML ? "text/html" : "text/plain") + "; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
            received.countDown();
        }

        private Map<String, String> parseQuery(String query) {
            Map<String, String> params = new HashMap<>();
            if (query != null) {
                for (String pair : query.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                                URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                    }
                }
            }
            return params;
        }
    }
}
