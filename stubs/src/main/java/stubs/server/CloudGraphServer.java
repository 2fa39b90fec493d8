// Stand-in for the cloud graph store (ElneroUrl "elnero.cloud.sync"): keeps the graphs the program saves, every version of them with their attachments, and their edit locks, in memory.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Listens on localhost and answers, under any prefix ({@code .../graphs/<id>...}):
 * <ul>
 * <li>{@code GET graphs/<id>}: the graph's metadata (name, owner, versions, lock), 404 when not stored;</li>
 * <li>{@code PUT graphs/<id>/lock}: takes the lock for the caller when no one else holds it; the
 * metadata after, which shows who holds the lock;</li>
 * <li>{@code DELETE graphs/<id>/lock}: drops the caller's lock; the metadata after;</li>
 * <li>{@code POST graphs/<id>/content/blob}: stores a new graph (multipart: "graph" the graph JSON
 * named after the graph, "attachments" files att&lt;index&gt;.ext) as its first version, locked by
 * the caller; 409 when the ID is taken;</li>
 * <li>{@code PUT graphs/<id>/content/blob}: the same as a new version, only for the holder of the
 * lock (403 else);</li>
 * <li>{@code GET graphs/<id>/content/blob} and {@code .../content/attachments/<index>}: the latest
 * version's graph JSON and attachment, or those of {@code ?versionId=}.</li>
 * </ul>
 * The caller is the email of the bearer token (claims read, signature not checked); no token or
 * an expired one gives 401. Usage: {@code java stubs.server.CloudGraphServer <port>}
 */
public final class CloudGraphServer {

    private static final Pattern PATH = Pattern.compile(".*/graphs/([^/]+)(/lock|/content/blob|/content/attachments/(\\d+))?");
    private static final Pattern ATTACHMENT = Pattern.compile("att(\\d+).*");

    private final HttpServer server;
    private final Map<String, Graph> graphs = new HashMap<>();

    private static final class Version {
        final String id = UUID.randomUUID().toString().replace("-", "");
        final String createdAt = Instant.now().toString();
        String author;
        byte[] graph;
        final Map<Integer, byte[]> attachments = new HashMap<>();
    }

    private static final class Graph {
        String id;
        String name;
        String owner;
        String lockOwner;
        String lockedAt;
        final List<Version> versions = new ArrayList<>();
    }

    public CloudGraphServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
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

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            Matcher m = PATH.matcher(exchange.getRequestURI().getPath());
            String user = user(exchange.getRequestHeaders().getFirst("Authorization"));
            System.out.println(method + " " + exchange.getRequestURI() + " by " + user);
            if (!m.matches()) {
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            } else if (user == null) {
                send(exchange, 401, "text/plain", "Bearer token missing or expired".getBytes(StandardCharsets.UTF_8));
            } else {
                String part = m.group(2) == null ? "" : m.group(2);
                synchronized (graphs) {
                    answer(exchange, method, m.group(1), part, m.group(3), user);
                }
            }
        } catch (IOException | RuntimeException ex) {
            ex.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(ex).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void answer(HttpExchange exchange, String method, String id, String part, String attachment, String user) throws IOException {
        Graph graph = graphs.get(id);
        if ("POST".equals(method) && part.equals("/content/blob")) {
            if (graph != null) {
                sendText(exchange, 409, "Graph " + id + " is already stored");
                return;
            }
            graph = new Graph();
            graph.id = id;
            graph.owner = user;
            graph.lockOwner = user;
            graph.lockedAt = Instant.now().toString();
            addVersion(exchange, graph, user);
            graphs.put(id, graph);
            sendMeta(exchange, graph);
            return;
        }
        if (graph == null) {
            sendText(exchange, 404, "Graph " + id + " not found");
            return;
        }
        Version version = version(graph, exchange.getRequestURI().getQuery());
        switch (method + " " + (attachment != null ? "/content/attachments" : part)) {
            case "GET ":
                sendMeta(exchange, graph);
                break;
            case "PUT /lock":
                if (graph.lockOwner == null || graph.lockOwner.equalsIgnoreCase(user)) {
                    graph.lockOwner = user;
                    graph.lockedAt = Instant.now().toString();
                }
                sendMeta(exchange, graph);
                break;
            case "DELETE /lock":
                if (graph.lockOwner != null && graph.lockOwner.equalsIgnoreCase(user)) {
                    graph.lockOwner = null;
                    graph.lockedAt = null;
                }
                sendMeta(exchange, graph);
                break;
            case "PUT /content/blob":
                if (graph.lockOwner == null || !graph.lockOwner.equalsIgnoreCase(user)) {
                    sendText(exchange, 403, "Graph " + id + " is not locked by " + user);
                } else {
                    addVersion(exchange, graph, user);
                    sendMeta(exchange, graph);
                }
                break;
            case "GET /content/blob":
                if (version == null) {
                    sendText(exchange, 404, "Version not found");
                } else {
                    send(exchange, 200, "application/json", version.graph);
                }
                break;
            case "GET /content/attachments":
                if (version == null || !version.attachments.containsKey(Integer.valueOf(attachment))) {
                    sendText(exchange, 404, "Attachment " + attachment + " not found");
                } else {
                    send(exchange, 200, "application/octet-stream", version.attachments.get(Integer.valueOf(attachment)));
                }
                break;
            default:
                sendText(exchange, 405, method + " not allowed here");
        }
    }

    private static Version version(Graph graph, String query) {
        Matcher m = Pattern.compile("(?:^|&)versionId=([^&]+)").matcher(query == null ? "" : query);
        if (!m.find()) {
            return graph.versions.get(graph.versions.size() - 1);
        }
        return graph.versions.stream().filter(v -> v.id.equals(m.group(1))).findFirst().orElse(null);
    }

    /**
     * Reads the multipart body into a new version: the "graph" part is the graph JSON (its file name
     * the graph's name), each "attachments" part one attachment, its index from its file name.
     */
    private static void addVersion(HttpExchange exchange, Graph graph, String user) throws IOException {
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        int b = type.indexOf("boundary=");
        if (b < 0) {
            throw new IOException("Not multipart/form-data: " + type);
        }
        // Parts are delimited by CRLF "--" boundary; the body's first delimiter has no CRLF before it.
        byte[] raw = exchange.getRequestBody().readAllBytes();
        byte[] body = new byte[raw.length + 2];
        body[0] = '\r';
        body[1] = '\n';
        System.arraycopy(raw, 0, body, 2, raw.length);
        byte[] delimiter = ("\r\n--" + type.substring(b + 9).trim()).getBytes(StandardCharsets.UTF_8);
        Version version = new Version();
        version.author = user;
        int start = indexOf(body, delimiter, 0);
        for (int end; start >= 0 && (end = indexOf(body, delimiter, start + delimiter.length)) >= 0; start = end) {
            int headersStart = start + delimiter.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), headersStart);
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, end);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            Matcher filename = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            String partName = name.find() ? name.group(1) : "";
            String partFilename = filename.find() ? filename.group(1) : "";
            Matcher index = ATTACHMENT.matcher(partFilename);
            if (partName.equals("graph")) {
                version.graph = content;
                graph.name = partFilename;
            } else if (partName.equals("attachments") && index.matches()) {
                version.attachments.put(Integer.valueOf(index.group(1)), content);
            }
        }
        if (version.graph == null) {
            throw new IOException("No graph part in the upload");
        }
        graph.versions.add(version);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static void sendMeta(HttpExchange exchange, Graph graph) throws IOException {
        StringBuilder versions = new StringBuilder();
        for (Version v : graph.versions) {
            versions.append(versions.length() > 0 ? "," : "").append("{\"versionId\":").append(quote(v.id))
                    .append(",\"createdAt\":").append(quote(v.createdAt)).append(",\"author\":").append(quote(v.author)).append('}');
        }
        Version latest = graph.versions.get(graph.versions.size() - 1);
        String json = "{\"graphId\":" + quote(graph.id) + ",\"name\":" + quote(graph.name) + ",\"owner\":" + quote(graph.owner)
                + ",\"versionId\":" + quote(latest.id) + ",\"updatedAt\":" + quote(latest.createdAt) + ",\"versions\":[" + versions + "]"
                + (graph.lockOwner == null ? "" : ",\"lock\":{\"graphId\":" + quote(graph.id) + ",\"owner\":" + quote(graph.lockOwner)
                + ",\"lockedAt\":" + quote(graph.lockedAt) + "}") + "}";
        send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private static String quote(String s) {
        return s == null ? "null" : "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /**
     * The email claim of an unexpired bearer JWT, or null.
     */
    private static String user(String authorization) {
        if (authorization == null || !authorization.startsWith("Bearer ")) {
            return null;
        }
        String[] parts = authorization.substring(7).trim().split("\\.");
        if (parts.length != 3) {
            return null;
        }
        String claims = new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8);
        Matcher email = Pattern.compile("\"email\"\\s*:\\s*\"([^\"]+)\"").matcher(claims);
        Matcher exp = Pattern.compile("\"exp\"\\s*:\\s*(\\d+)").matcher(claims);
        if (!email.find() || !exp.find() || Long.parseLong(exp.group(1)) <= System.currentTimeMillis() / 1000) {
            return null;
        }
        return email.group(1);
    }

    private static void sendText(HttpExchange exchange, int status, String text) throws IOException {
        send(exchange, status, "text/plain", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type + (type.startsWith("application/octet") ? "" : "; charset=UTF-8"));
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 1) {
            System.err.println("Usage: CloudGraphServer <port>");
            System.exit(2);
        }
        CloudGraphServer server = new CloudGraphServer(Integer.parseInt(args[0]));
        server.start();
        System.out.println("Cloud graph server listening on http://localhost:" + server.getPort() + "/");
    }
}
