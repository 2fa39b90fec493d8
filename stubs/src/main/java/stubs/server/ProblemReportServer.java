// Stand-in for the vendor's problem/crash report endpoint (ElneroUrl "elnero.error.report"): a local HTTP sink for the JSON reports.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Listens on localhost; every request body received is stored as a new file
 * (report-N.json) in the given directory and answered with 200.
 * <p>
 * Usage: {@code java stubs.server.ProblemReportServer <port> <directory>}
 */
public final class ProblemReportServer {

    private final HttpServer server;

    public ProblemReportServer(int port, Path directory) throws IOException {
        Files.createDirectories(directory);
        AtomicInteger count = new AtomicInteger();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", (HttpExchange exchange) -> {
            try (InputStream in = exchange.getRequestBody()) {
                Path file = directory.resolve("report-" + count.incrementAndGet() + ".json");
                Files.write(file, in.readAllBytes());
                System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + file);
            }
            byte[] answer = "OK".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("Usage: ProblemReportServer <port> <directory>");
            System.exit(2);
        }
        ProblemReportServer server = new ProblemReportServer(Integer.parseInt(args[0]), Paths.get(args[1]));
        server.start();
        System.out.println("Problem report server listening on http://localhost:" + server.getPort() + "/");
    }
}
