package com.dalnono.elnero.pws.oauth;

import com.github.scribejava.core.model.OAuth1RequestToken;
import com.github.scribejava.core.model.OAuth2AccessToken;
import com.github.scribejava.core.model.Token;
import com.github.scribejava.core.oauth.OAuth10aService;
import com.github.scribejava.core.oauth.OAuth20Service;
import com.github.scribejava.core.oauth.OAuthService;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.openide.awt.HtmlBrowser;
import org.openide.util.RequestProcessor;

/**
 * Signs in through the browser: opens the provider's authorization page, takes the redirect on a
 * local port, and trades the code (OAuth 2) or verifier (OAuth 1.0a) for an access token.
 */
class OAuthAuthenticatorService {
    private static final RequestProcessor RP = new RequestProcessor(OAuthAuthenticatorService.class);
    private final OAuthModel _model;
    private final CompletableFuture<Map<String, String>> _callback = new CompletableFuture<>();
    private volatile Long _expiresAtTime;

    OAuthAuthenticatorService(OAuthModel model) {
        _model = model;
    }

    /**
     * Milliseconds since the epoch at which the OAuth 2 access token expires; null when the
     * provider gave no lifetime.
     */
    Long getExpiresAtTime() {
        return _expiresAtTime;
    }

    void cancel() {
        _callback.cancel(false);
    }

    void signIn(OAuthSignInCallback cb) {
        RP.post(() -> {
            HttpServer server = null;
            try {
                OAuthService service = _model.getService();
                OAuth1RequestToken requestToken = null;
                String url;
                String state = null;
                if (service instanceof OAuth20Service) {
                    state = UUID.randomUUID().toString();
                    url = ((OAuth20Service) service).getAuthorizationUrl(state);
                } else {
                    requestToken = ((OAuth10aService) service).getRequestToken();
                    url = ((OAuth10aService) service).getAuthorizationUrl(requestToken);
                }
                server = listen();
                HtmlBrowser.URLDisplayer.getDefault().showURL(new URL(url));
                Map<String, String> params = _callback.get();
                if (params.containsKey("error")) {
                    throw new IOException("Sign-in refused: " + params.get("error"));
                }
                if (state != null && !state.equals(params.get("state"))) {
                    throw new IOException("Sign-in refused: invalid state");
                }
                Token token;
                if (service instanceof OAuth20Service) {
                    long requestTime = System.currentTimeMillis();
                    OAuth2AccessToken accessToken = ((OAuth20Service) service).getAccessToken(params.get("code"));
                    Integer expiresIn = accessToken.getExpiresIn();
                    _expiresAtTime = expiresIn == null ? null : requestTime + expiresIn * 1000L;
                    token = accessToken;
                } else {
                    token = ((OAuth10aService) service).getAccessToken(requestToken, params.get("oauth_verifier"));
                }
                cb.success(token);
            } catch (Exception ex) {
                if (!_callback.isCancelled()) {
                    cb.failed(ex);
                }
            } finally {
                if (server != null) {
                    server.stop(0);
                }
            }
        });
    }

    private HttpServer listen() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), _model.getPort()), 0);
        server.createContext("/", exchange -> {
            Map<String, String> params = new HashMap<>();
            String query = exchange.getRequestURI().getRawQuery();
            if (query != null) {
                for (String pair : query.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                                URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                    }
                }
            }
            byte[] page = ("<html><body>" + (params.containsKey("error") ? "Sign-in failed." : "Signed in.")
                    + " You may close this window.</body></html>").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
            exchange.sendResponseHeaders(200, page.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(page);
            }
            _callback.complete(params);
        });
        server.start();
        return server;
    }
}
