package com.dalnono.elnero.certificates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The HTTP agent follows the redirects between http and https that the platform connection leaves
 * to it: from an http server on 127.0.0.1 to an https server on localhost that the certificate
 * manager trusts.
 */
public class HttpAgentTest {
    private HttpServer _http;
    private HttpsServer _https;
    private X509Certificate _cert;
    /**
     * Starts as "none" so the null check below only passes if the handler ran and found no
     * Authorization header.
     */
    private final AtomicReference<String> _authorization = new AtomicReference<>("none");

    @BeforeClass
    public static void userDir() throws Exception {
        if (System.getProperty("netbeans.user") == null) {
            System.setProperty("netbeans.user", Files.createTempDirectory("elnero-test-user").toString());
        }
    }

    @Before
    public void servers() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        KeyPair keys = gen.generateKeyPair();
        // CN=localhost matches the host of the https URLs, so hostname checks on the certificate
        // pass.
        X500Name name = new X500Name("CN=localhost");
        long now = System.currentTimeMillis();
        _cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name,
                BigInteger.valueOf(now), new Date(now - 60_000), new Date(now + 86_400_000L), name, keys.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
        KeyStore serverKeys = KeyStore.getInstance("PKCS12");
        // Loading with nulls creates an empty in-memory store. The same "pw" protects the entry
        // and unlocks it for the key manager.
        serverKeys.load(null, null);
        serverKeys.setKeyEntry("server", keys.getPrivate(), "pw".toCharArray(), new Certificate[]{_cert});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(serverKeys, "pw".toCharArray());
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(kmf.getKeyManagers(), null, null);

        // Loopback only, with port 0 for a free port.
        _https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        _https.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        _https.start();
        _http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        _http.start();
        // Marks the server's certificate as trusted in the certificate manager for its URL, so the
        // agent's https connection accepts it.
        CertificateRepository.getDefault().update(_cert, true, httpsUrl("/").toString());
    }

    @After
    public void stop() throws Exception {
        // The default repository is shared and saved, so the certificate is taken out after each
        // test.
        CertificateRepository.getDefault().remove(_cert);
        _http.stop(0);
        _https.stop(0);
    }

    /**
     * The timeout fails a redirect loop that the agent never stops following, instead of hanging.
     */
    @Test(timeout = 30_000)
    public void redirectsBetweenTwoUrlsEndInAnError() throws Exception {
        redirect(_http, "/loop", httpsUrl("/loop"));
        redirect(_https, "/loop", httpUrl("/loop"));
        HttpAgent agent = new HttpAgent(httpUrl("/loop"));
        try {
            agent.doGet();
            fail("the redirect loop ended in a response");
        } catch (IOException expected) {
            // The agent gives up on the loop and reports the last 302 as an unexpected response in
            // the cause's message.
            assertTrue(expected.getCause().getMessage(), expected.getCause().getMessage().startsWith(HttpAgent.UNEXPECTED_RESPONSE + "302"));
        }
    }

    @Test(timeout = 30_000)
    public void accessTokenStaysWithItsHost() throws Exception {
        redirect(_http, "/data", httpsUrl("/data"));
        _https.createContext("/data", exchange -> {
            _authorization.set(exchange.getRequestHeaders().getFirst("Authorization"));
            byte[] body = "ok".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        HttpAgent agent = new HttpAgent(httpUrl("/data"));
        agent.setAccessToken("token");
        agent.doGet();
        assertEquals("ok", agent.getContentAsString());
        assertNull(_authorization.get());
    }

    private static void redirect(HttpServer server, String path, URL location) {
        server.createContext(path, exchange -> {
            exchange.getResponseHeaders().add("Location", location.toString());
            // A length of -1 sends no body.
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
    }

    private URL httpUrl(String path) throws Exception {
        return new URL("http://127.0.0.1:" + _http.getAddress().getPort() + path);
    }

    private URL httpsUrl(String path) throws Exception {
        return new URL("https://localhost:" + _https.getAddress().getPort() + path);
    }
}
