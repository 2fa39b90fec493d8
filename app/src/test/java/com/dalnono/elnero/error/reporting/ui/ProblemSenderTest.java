package com.dalnono.elnero.error.reporting.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** A problem report goes as JSON to the error-report address of ElneroUrl.properties. */
public class ProblemSenderTest {

    @Test
    public void reportIsPostedToTheErrorReportAddress() throws Exception {
        if (System.getProperty("netbeans.user") == null) {
            System.setProperty("netbeans.user", Files.createTempDirectory("elnero-user").toString());
        }
        // There is room for one request only. A second request would make add throw inside the
        // handler.
        BlockingQueue<String> received = new ArrayBlockingQueue<>(1);
        // elnero.error.report=http://localhost:8765/report
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8765), 0);
        server.createContext("/report", exchange -> {
            received.add(exchange.getRequestMethod() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A length of -1 sends the 200 with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            ProblemDtoBuilder problem = new ProblemDtoBuilder()
                    .setMessage(new IllegalStateException("graph store closed"))
                    .setDescription("Happened while saving")
                    .setEmail("analyst@example.org");
            new ProblemSender(problem).send(false);

            // The report is given up to 30 seconds to arrive, whichever thread sends it.
            String request = received.poll(30, TimeUnit.SECONDS);
            assertNotNull("no report arrived", request);
            // The request method comes first, then the body, which is a JSON object.
            assertTrue(request, request.startsWith("POST {"));
            assertTrue(request, request.contains("graph store closed"));
            assertTrue(request, request.contains("Happened while saving"));
        } finally {
            // The port is freed even when an assertion fails, so a later run can bind it.
            server.stop(0);
        }
    }
}
