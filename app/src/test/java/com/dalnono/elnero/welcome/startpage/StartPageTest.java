package com.dalnono.elnero.welcome.startpage;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.awt.Component;
import java.awt.Container;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import javax.swing.JLabel;

import org.junit.Test;

/** The start page asks the news-splash address with the client's details, and says so when nothing answers. */
public class StartPageTest {

    @Test
    public void asksTheNewsSplashAndTellsWhenNothingAnswers() throws Exception {
        if (System.getProperty("netbeans.user") == null) {
            System.setProperty("netbeans.user", Files.createTempDirectory("elnero-user").toString());
        }
        // The handler runs on the server's thread while the test polls, so the list must be safe
        // across threads.
        List<URI> requests = new CopyOnWriteArrayList<>();
        // elnero.news.splash=http://localhost:8765/news/splash
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8765), 0);
        server.createContext("/news/splash", exchange -> {
            requests.add(exchange.getRequestURI());
            byte[] page = "<html><body>News</body></html>".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html");
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        server.start();
        StartPageTopComponent startPage = new StartPageTopComponent();
        try {
            startPage.componentOpened();
            // This waits at most 200 × 50 ms = 10 s for the first request. If none came,
            // requests.get(0) below throws.
            for (int i = 0; i < 200 && requests.isEmpty(); i++) {
                Thread.sleep(50);
            }
        } finally {
            // The server is stopped before the second open, so that fetch finds nothing listening.
            server.stop(0);
        }
        String query = requests.get(0).getQuery();
        // The query must start with the version parameter and carry the JVM's os.name unencoded.
        assertTrue(query, query.startsWith("version=") && query.contains("&osName=" + System.getProperty("os.name")));
        // no account sign-in in this licence mode: the API key parameter goes, not the account's subject
        assertTrue(query, query.contains("&apiKey="));
        assertFalse(query, query.contains("subject="));

        // This is the same open with the server gone, which must end in the "Could not connect"
        // label.
        startPage.componentOpened();
        waitFor(startPage, c -> c instanceof JLabel && ((JLabel) c).getText().contains("Could not connect"));
    }

    private static void waitFor(Container root, Predicate<Component> shown) throws InterruptedException {
        // Polling is bounded the same way, at 10 s, and the final assert reports a label that
        // never appeared.
        for (int i = 0; i < 200 && !contains(root, shown); i++) {
            Thread.sleep(50);
        }
        assertTrue(contains(root, shown));
    }

    private static boolean contains(Container container, Predicate<Component> shown) {
        for (Component c : container.getComponents()) {
            // Nested containers are searched depth first, so the label is found wherever the page
            // puts it.
            if (shown.test(c) || c instanceof Container && contains((Container) c, shown)) {
                return true;
            }
        }
        return false;
    }
}
