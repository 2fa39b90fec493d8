package com.dalnono.elnero.graph.external.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalnono.elnero.feeder.websocket.GraphXWebSocketServer;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The GraphX server the program runs: a request sent over the WebSocket is answered with
 * the numbered results; requests that cannot be run come back as error stubs in the request's own
 * format (XML or JSON), each under its number.
 */
public class GraphXTest {

    @BeforeClass
    public static void userDir() throws Exception {
        // A temporary user directory is set only when the run gives none, so a configured one is
        // kept.
        if (System.getProperty("netbeans.user") == null) {
            System.setProperty("netbeans.user", Files.createTempDirectory("elnero-test-user").toString());
        }
    }

    private static String onUiThread(String request) throws Exception {
        String[] answer = new String[1];
        // invokeAndWait blocks until the call has run on the UI thread, the only thread GraphX
        // accepts; the one-element array carries the answer out of the lambda.
        SwingUtilities.invokeAndWait(() -> answer[0] = new TextGraphXEntryPoint().execute(request));
        return answer[0];
    }

    @Test
    public void graphsRequestIsAnsweredOverTheWebSocket() throws Exception {
        int port;
        // Port 0 lets the system pick a free port; the socket is closed again so the server can
        // bind that port.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        GraphXWebSocketServer server = new GraphXWebSocketServer(port);
        server.start();
        try {
            CompletableFuture<String> answer = new CompletableFuture<>();
            WebSocket socket = null;
            // start() may return before the server listens, so connecting is tried up to 21 times,
            // 250 ms apart, and the 21st failure is thrown.
            for (int i = 0; socket == null; i++) {
                try {
                    socket = HttpClient.newHttpClient().newWebSocketBuilder().buildAsync(URI.create("ws://localhost:" + port), new WebSocket.Listener() {
                        @Override
                        public CompletionStage<?> onText(WebSocket ws, CharSequence data, boolean last) {
                            // Only the first text message counts; complete() on an already
                            // finished future does nothing.
                            answer.complete(data.toString());
                            return null;
                        }
                    }).get(5, TimeUnit.SECONDS);
                } catch (Exception notYetListening) {
                    if (i == 20) {
                        throw notYetListening;
                    }
                    Thread.sleep(250);
                }
            }
            // The request goes out whole, marked as its last part.
            socket.sendText("{\"xgraphs\":[{\"n\":3}]}", true);
            // no graph window is open, so the list of graphs is empty
            assertEquals("{\"xgraphs\":[{\"n\":3}]}", answer.get(20, TimeUnit.SECONDS));
        } finally {
            // Stopped in finally so the server does not outlive a failed assertion.
            server.stop();
        }
    }

    @Test
    public void requestsThatCannotRunAreAnsweredWithTheirError() throws Exception {
        // Each request fails for its own reason: a graph without a gid, a new entity without a
        // type, an unknown merge strategy.
        String xml = onUiThread("<mtg><graph n=\"1\"/>"
                + "<update n=\"2\" gid=\"7\" ems=\"keep new\"><entity n=\"1\"><prop name=\"text\">no type</prop></entity></update>"
                + "<update n=\"3\" gid=\"7\" ems=\"sideways\"/></mtg>");
        // The stub sits inside the element carrying the request's number, pretty-printed with a
        // line break and six spaces of indent, which these checks depend on.
        assertTrue(xml, xml.contains("<graph n=\"1\">\n      <error msg=\"Graph id attribute required\"/>"));
        assertTrue(xml, xml.contains("<update n=\"2\" gid=\"7\">\n      <error msg=\"Entity type must be provided for new entities\"/>"));
        assertTrue(xml, xml.contains("<update n=\"3\" gid=\"7\">\n      <error msg=\"Unknown merge strategy: sideways\"/>"));

        // The whole answer is compared, so the stub's key order, gid before n, matters.
        assertEquals("{\"xupdate\":[{\"gid\":9,\"n\":4,\"error\":{\"msg\":\"No open graph with id 9\"}}]}",
                onUiThread("{\"xupdate\":[{\"n\":4,\"gid\":9}]}"));
        // the GraphX calls touch the open graph windows, so only the UI thread may make them
        assertEquals("{\"xgraphs\":[{\"n\":5,\"error\":{\"msg\":\"GraphX API may only be accessed from the UI thread.\"}}]}",
                new TextGraphXEntryPoint().execute("{\"xgraphs\":[{\"n\":5}]}"));
    }
}
