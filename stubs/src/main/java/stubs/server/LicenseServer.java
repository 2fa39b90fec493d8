// Stand-in for the vendor's licence server (ElneroUrl "elnero.license.*"): it refuses every request.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Listens on localhost and refuses every request in the form the client reads as a refusal:
 * the Elnero ID requests (paths under /elneroid/ and the JSON hub lists) get HTTP 403 with a JSON
 * error body; the signed XML requests (activate, EULA, hub) get a response whose Status is not OK;
 * the "same" check answers that the licence is not the one on the server.
 * <p>
 * Usage: {@code java stubs.server.LicenseServer <port>}
 */
public final class LicenseServer {

    private final HttpServer server;

    public LicenseServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", (HttpExchange exchange) -> {
            try (InputStream in = exchange.getRequestBody()) {
                in.readAllBytes();
            }
            String path = exchange.getRequestURI().getPath();
            int status;
            String body;
            if (path.contains("/elneroid/") || path.endsWith("/items") || path.endsWith("/filters")) {
                status = 403;
                body = "{\"message\":\"Refused\",\"displayMessage\":null}";
                exchange.getResponseHeaders().set("Content-Type", "application/json");
            } else {
                status = 200;
                String message = path.endsWith("/same") ? "true" : "Refused";
                body = "<Response>\n    <Status>ERROR</Status>\n    <Message>" + message + "</Message>\n</Response>";
                exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
            }
            System.out.println(exchange.getRequestMethod() + " " + path + " -> " + status + " refused");
            byte[] answer = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, answer.length);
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
        if (args.length != 1) {
            System.err.println("Usage: LicenseServer <port>");
            System.exit(2);
        }
        LicenseServer server = new LicenseServer(Integer.parseInt(args[0]));
        server.start();
        System.out.println("Licence server stand-in (refuses all) listening on http://localhost:" + server.getPort() + "/");
    }
}
