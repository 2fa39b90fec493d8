package com.dalnono.elnero.pws.oauth;

import static org.junit.Assert.*;

import com.dalnono.elnero.pws.api.OAuthVersion;
import com.github.scribejava.core.model.Token;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class OAuthAuthenticatorServiceTest {

    /** A request to the callback port that does not carry the state sent is not taken as the sign-in. */
    @Test
    public void foreignCodeIsNotExchanged() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        HttpServer provider = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // The browser opens the page; before the user agrees, another page calls the callback.
        provider.createContext("/authorize", exchange -> {
            try (InputStream in = new URL("http://localhost:" + port + "/?code=foreign").openStream()) {
                in.readAllBytes();
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        provider.createContext("/token", exchange -> {
            byte[] body = "{\"access_token\":\"other\",\"token_type\":\"bearer\"}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        provider.start();
        try {
            String base = "http://localhost:" + provider.getAddress().getPort();
            OAuthModel model = new OAuthModel(new DefaultOAuthAuthenticatorBuilder().name("gamma.OAuth").appKey("gamma")
                    .appSecret("gamma-secret").authorizationUrl(base + "/authorize").accessTokenEndpoint(base + "/token")
                    .oAuthVersion(OAuthVersion.V2).build(), port, -1, -1);
            CountDownLatch done = new CountDownLatch(1);
            Object[] outcome = new Object[1];
            new OAuthAuthenticatorService(model).signIn(new OAuthSignInCallback() {
                @Override
                public void success(Token accessToken) {
                    outcome[0] = accessToken;
                    done.countDown();
                }

                @Override
                public void failed(Exception ex) {
                    outcome[0] = ex;
                    done.countDown();
                }
            });
            assertTrue(done.await(30, TimeUnit.SECONDS));
            assertTrue(outcome[0] instanceof Exception);
        } finally {
            provider.stop(0);
        }
    }
}
