package com.dalnono.elnero.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalnono.elnero.licensing.LicenseManager;
import com.dalnono.elnero.notifications.data.ServerNotification;
import com.dalnono.elnero.notifications.data.ServerNotificationButton;
import com.dalnono.elnero.util.ui.dialog.UIRunQueue;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The notices checker asks the notifications address of ElneroUrl.properties, and what it reads back. */
public class ServerNotificationsTest {

    /**
     * The handler runs on the server's thread, so requests is copy-on-write and answer is volatile
     * for the test thread to see.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private volatile String answer;

    @Before
    public void startServer() throws Exception {
        if (System.getProperty("netbeans.user") == null) {
            System.setProperty("netbeans.user", Files.createTempDirectory("elnero-user").toString());
        }
        // elnero.notifications=http://localhost:8766/notify
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8766), 0);
        server.createContext("/notify", exchange -> {
            requests.add(exchange.getRequestHeaders().getFirst("User-Agent") + "\n"
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // answer must be set before any request arrives or the handler throws.
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
        // The unlicensed flag lives in the shared LicenseManager, so it is reset for later tests.
        LicenseManager.getInstance().setUnlicensed(false);
    }

    @Test
    public void checkerAsksForNoticesOnceAProductIsChosen() throws Exception {
        answer = response("<Status>OK</Status>", notice("Hello", "<b>Hi</b>", ""));
        ServerNotificationChecker checker = new ServerNotificationChecker();

        // no product chosen yet: the plan is unknown, nothing is asked
        checker.checkForNotifications();
        // The check runs asynchronously on UIRunQueue, so the assertion waits for it to end.
        awaitCheck();
        assertTrue(requests.toString(), requests.isEmpty());

        // the free product chosen: one encrypted notice request, the client's version in clear
        LicenseManager.getInstance().setUnlicensed(true);
        checker.checkForNotifications();
        awaitCheck();
        assertEquals(1, requests.size());
        String request = requests.get(0);
        assertTrue(request, request.startsWith("Elnero Desktop/"));
        assertTrue(request, request.contains("\n<ElneroNoticeRequest>\n    <Key>"));
        assertTrue(request, request.contains("<Blob>"));
        // No plain Nonce element may appear; it travels inside the encrypted blob.
        assertFalse("entries travel encrypted", request.contains("<Nonce>"));
    }

    @Test
    public void answersNotMadeForTheRequestGiveNoNotices() throws Exception {
        // an error status, and an OK whose nonce is not the request's: no notice, no exception
        answer = response("<Status>ERROR</Status><Message>Maintenance</Message>", "");
        assertTrue(new ServerNotificationsDownloader().download().isEmpty());
        // The nonce "none" is not the request's, so the OK status alone must not yield notices.
        answer = response("<Nonce>none</Nonce><Status>OK</Status>", notice("Hello", "Hi", ""));
        assertTrue(new ServerNotificationsDownloader().download().isEmpty());
        // Both answers were fetched by real requests, so the empty results come from reading them,
        // not from failed calls.
        assertEquals(2, requests.size());
    }

    @Test
    public void noticesAreReadWithTheirButtonsOrAClose() throws Exception {
        String xml = response("<Status>OK</Status>",
                notice("Terms", "<b>New terms</b>", "<Buttons><Button id=\"accept\" text=\"I Accept\" url=\"http://localhost:8766/a\"/>"
                        + "<Button id=\"exit\" text=\"Exit\"/></Buttons>")
                + notice("Plain", "Just text", ""));
        List<ServerNotification> notices = new ServerNotificationSerializer().read(xml);

        assertEquals(2, notices.size());
        // The plain text is the HTML exactly as sent, after decoding.
        assertEquals("<b>New terms</b>", notices.get(0).getContent().getTextPlain().get());
        List<ServerNotificationButton> buttons = notices.get(0).getButtons();
        assertEquals("http://localhost:8766/a", buttons.get(0).getUrl().get());
        assertEquals("exit", buttons.get(1).getId());
        assertFalse(buttons.get(1).getUrl().isPresent());
        // a notice without buttons is closed by a single Close button that posts nothing
        buttons = notices.get(1).getButtons();
        assertEquals(1, buttons.size());
        assertEquals("close", buttons.get(0).getId());
        assertFalse(buttons.get(0).getUrl().isPresent());
        assertFalse(notices.get(1).getWidth().isPresent());
        assertTrue(new ServerNotificationSerializer().read(response("<Status>OK</Status>", null)).isEmpty());
    }

    private static void awaitCheck() throws InterruptedException {
        // Polls at most 300 times 100 ms, so gives up after about 30 seconds.
        for (int i = 0; i < 300 && !UIRunQueue.instance().isAllAsyncCompleted(); i++) {
            Thread.sleep(100);
        }
        assertTrue("check did not end", UIRunQueue.instance().isAllAsyncCompleted());
    }

    /**
     * null notices leaves out the Notices element; an empty string gives an empty one.
     */
    private static String response(String head, String notices) {
        return "<ElneroNoticeResponse>" + head + (notices == null ? "" : "<Notices>" + notices + "</Notices>")
                + "</ElneroNoticeResponse>";
    }

    /**
     * Content is the HTML gzipped and then Base64-encoded; buttons is raw XML placed after
     * Content.
     */
    private static String notice(String title, String html, String buttons) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(bytes)) {
            gz.write(html.getBytes(StandardCharsets.UTF_8));
        }
        return "<Notice title=\"" + title + "\"><Content>" + Base64.getEncoder().encodeToString(bytes.toByteArray())
                + "</Content>" + buttons + "</Notice>";
    }
}
