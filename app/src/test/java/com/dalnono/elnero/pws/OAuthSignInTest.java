package com.dalnono.elnero.pws;

import com.dalnono.elnero.pws.api.OAuthAuthenticator;
import com.dalnono.elnero.pws.api.OAuthAuthenticatorBuilder;
import com.dalnono.elnero.pws.api.OAuthVersion;
import com.dalnono.elnero.pws.api.PublicWebService;
import com.dalnono.elnero.pws.api.PublicWebServiceFactory;
import com.dalnono.elnero.pws.api.PublicWebServices;
import com.dalnono.elnero.pws.oauth.OAuthWebService;
import com.dalnono.elnero.util.Base64;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.swing.Action;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.openide.awt.HtmlBrowser;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.filesystems.XMLFileSystem;
import org.openide.util.lookup.implspi.NamedServicesProvider;

import com.sun.net.httpserver.HttpServer;

import stubs.server.TransformServer;

import static org.junit.Assert.*;

/**
 * Signing in to a transform server's OAuth provider (the stand-in) through the browser; the
 * account kept is the access token, encrypted with the key the server declared.
 */
public class OAuthSignInTest {
    private static TransformServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 takes any free port; getPort reads it back.
        server = new TransformServer(0);
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The user's browser: opens the page and follows the provider's redirect back to the program. */
    public static class Browser extends HtmlBrowser.URLDisplayer {
        @Override
        public void showURL(URL url) {
            // Reading the whole body follows the provider's redirect to the callback; any failure
            // is rethrown unchecked.
            try {
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                try (InputStream in = connection.getInputStream()) {
                    in.readAllBytes();
                }
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        }
    }

    @Test
    public void signInKeepsTheEncryptedTokenOfTheProvider() throws Exception {
        int port;
        // A free port for the callback is found by binding port 0 and closing the socket again.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        String oauth = "http://localhost:" + server.getPort() + "/oauth";
        OAuthAuthenticator authenticator = OAuthAuthenticatorBuilder.getDefault()
                .name("alpha.OAuth").displayName("alpha Account").appKey("alpha").appSecret("alpha-secret")
                .authorizationUrl(oauth + "/authorize").accessTokenEndpoint(oauth + "/token")
                .refreshTokenEndpoint(oauth + "/token").accessTokenInput("alpha.token")
                .accessTokenPublicKey(Base64.encodeBytes(server.getKeys().getPublic().getEncoded()))
                .oAuthVersion(OAuthVersion.V2).callbackPort(port).build();
        PublicWebService service = PublicWebServiceFactory.getDefault().create(authenticator, true);
        PublicWebServices services = PublicWebServices.getDefault();
        // replace returns true only when the service it puts in differs from the one held.
        assertTrue(services.replace(OAuthAuthenticator.TYPE, service.getName(), service));
        // The same provider declared again is no change; another secret is.
        assertFalse(services.replace(OAuthAuthenticator.TYPE, service.getName(),
                PublicWebServiceFactory.getDefault().create(OAuthAuthenticatorBuilder.getDefault().build(), true)));
        assertTrue(services.replace(OAuthAuthenticator.TYPE, service.getName(),
                PublicWebServiceFactory.getDefault().create(OAuthAuthenticatorBuilder.getDefault().appSecret("other").build(), true)));
        // Puts the real service back after the other secret replaced it.
        assertTrue(services.replace(OAuthAuthenticator.TYPE, service.getName(), service));

        // Counted down on success or failure, so await returns either way and failure[0] tells
        // which.
        CountDownLatch added = new CountDownLatch(1);
        Exception[] failure = new Exception[1];
        service.addPropertyChangeListener(e -> {
            if ("accountAdded".equals(e.getPropertyName())) {
                added.countDown();
            }
        });
        // Taken before signIn to give the lower bound for the expiry.
        long before = System.currentTimeMillis();
        service.signIn(ex -> {
            failure[0] = ex;
            added.countDown();
        });
        assertTrue(added.await(30, TimeUnit.SECONDS));
        assertNull(failure[0]);
        assertFalse(service.isSigningIn());

        Set<String> accounts = services.get("alpha.OAuth").getSignedIn();
        assertEquals(1, accounts.size());
        // An account is four $-separated fields, each RSA-encrypted and Base64-encoded: access
        // token, an empty field, expiry in milliseconds, and refresh token.
        String[] fields = accounts.iterator().next().split("\\$");
        // The test server derives the code from the hash of the app key plus the callback URL, and
        // the token from the code's hash, so the test can predict both.
        String code = "code-" + Integer.toHexString(("alpha" + "http://localhost:" + port + "/").hashCode());
        String token = "token-" + Integer.toHexString(code.hashCode());
        assertEquals(token, decrypt(fields[0]));
        assertEquals("", decrypt(fields[1]));
        long expiry = Long.parseLong(decrypt(fields[2]));
        // Expiry must lie one hour after the sign-in window: between before plus 3600000 and now
        // plus 3600000.
        assertTrue(expiry >= before + 3600_000L && expiry <= System.currentTimeMillis() + 3600_000L);
        assertEquals("refresh-" + token, decrypt(fields[3]));

        service.signOut(accounts.iterator().next());
        assertTrue(service.getSignedIn().isEmpty());
    }

    /** "Yes" in WebApiKeyHelper's missing-key prompt runs the account manager its layer entry names. */
    @Test
    public void missingKeyPromptFindsTheAccountManager() throws Exception {
        String path = "Actions/Tools/com-dalnono-elnero-pws-AccountManagerAction.instance";
        FileObject entry = new XMLFileSystem(OAuthSignInTest.class.getResource("/com/dalnono/elnero/layer.xml")).findResource(path);
        // The layer entry is copied into the config root so the named lookup can find it.
        FileUtil.copyFile(entry, FileUtil.createFolder(FileUtil.getConfigRoot(), "Actions/Tools"), entry.getName());
        assertTrue(NamedServicesProvider.getConfigObject(path, Action.class) instanceof AccountManagerAction);
    }

    /** A provider's refresh answer without a new refresh token leaves the account its old one. */
    @Test
    public void refreshWithoutNewRefreshTokenKeepsTheOldOne() throws Exception {
        HttpServer provider = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        provider.createContext("/token", exchange -> {
            // The answer has no refresh_token, so the old one must be kept.
            byte[] body = "{\"access_token\":\"renewed\",\"token_type\":\"bearer\",\"expires_in\":3600}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        provider.start();
        try {
            String token = "http://localhost:" + provider.getAddress().getPort() + "/token";
            OAuthWebService service = (OAuthWebService) PublicWebServiceFactory.getDefault().create(OAuthAuthenticatorBuilder.getDefault()
                    .name("beta.OAuth").appKey("beta").appSecret("beta-secret").authorizationUrl(token)
                    .accessTokenEndpoint(token).refreshTokenEndpoint(token)
                    .accessTokenPublicKey(Base64.encodeBytes(server.getKeys().getPublic().getEncoded()))
                    .oAuthVersion(OAuthVersion.V2).build(), true);
            // An expiry of 0 means the token is already expired, so the refresh has to run.
            service.addAccount("expired", 0L, "refresh-1");
            service.refreshAccessTokenIfNeeded();
            assertEquals("refresh-1", service.getAccounts().get(0).getRefreshToken());
        } finally {
            provider.stop(0);
        }
    }

    private static String decrypt(String field) throws Exception {
        // Must match the padding the account fields were encrypted with under the server's key
        // pair.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, server.getKeys().getPrivate());
        return new String(cipher.doFinal(Base64.decode(field)), StandardCharsets.UTF_8);
    }
}
