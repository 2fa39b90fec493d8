// Stand-in for the vendor's notices endpoint (ElneroUrl "elnero.notifications"): answers the client's ElneroNoticeRequest with the operator's notices and records the notice buttons' action posts.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Listens on localhost. The operator puts notices in the directory, one file NAME.xml each, written as the
 * client's Notice element with plain (escaped or CDATA) HTML content:
 * {@code <Notice title="Hello" width="400" height="300" version="1."><Content>&lt;b&gt;Hi&lt;/b&gt;</Content>
 * <Buttons><Button id="understand" text="I Understand"/></Buttons></Notice>}.
 * <p>
 * A POST to /notify (an ElneroNoticeRequest: Key, IV, Blob) is answered with an ElneroNoticeResponse holding
 * every notice not yet acknowledged whose optional {@code version} is a prefix of the client's version (read
 * from its User-Agent), the content gzipped and Base64-encoded as the client reads it, and each button without
 * a url given the url /notify/action/NAME/ID of this server. Any other body gets Status ERROR. A POST to such a
 * button url is recorded in actions.log in the directory, which acknowledges that notice; every request is
 * recorded in requests.log.
 * <p>
 * The request's entries, the Nonce among them, travel encrypted to the vendor's public key, which this
 * stand-in cannot read: its answers carry no Nonce, so the client's nonce check refuses them.
 * <p>
 * Usage: {@code java stubs.server.NotificationServer <port> <directory>}
 */
public final class NotificationServer {

    private static final String ACTION_PATH = "/notify/action/";

    private final HttpServer server;
    private final Path directory;

    public NotificationServer(int port, Path directory) throws IOException {
        Files.createDirectories(directory);
        this.directory = directory;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/notify", (HttpExchange exchange) -> {
            String answer;
            try (InputStream in = exchange.getRequestBody()) {
                String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                String path = exchange.getRequestURI().getPath();
                String agent = String.valueOf(exchange.getRequestHeaders().getFirst("User-Agent"));
                log("requests.log", exchange.getRequestMethod() + " " + path + " " + rootOf(body) + " [" + agent + "]");
                answer = path.startsWith(ACTION_PATH) ? action(path.substring(ACTION_PATH.length()), body)
                        : notices(body, agent);
            } catch (Exception ex) {
                answer = "<ElneroNoticeResponse>\n    <Status>ERROR</Status>\n    <Message>" + esc(String.valueOf(ex))
                        + "</Message>\n</ElneroNoticeResponse>";
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    private String notices(String body, String agent) throws Exception {
        if (!"ElneroNoticeRequest".equals(rootOf(body)) || !body.contains("<Key>") || !body.contains("<Blob>")) {
            throw new IOException("Not a notice request");
        }
        // "Elnero Desktop/1.2.3 (...)": the version the client sends in clear
        String version = agent.replaceFirst("^[^/]*/", "").replaceFirst(" .*$", "");
        List<String> acknowledged = acknowledged();
        StringBuilder sb = new StringBuilder("<ElneroNoticeResponse>\n    <Status>OK</Status>\n    <Notices>\n");
        List<Path> files = new ArrayList<>();
        try (var list = Files.list(directory)) {
            list.filter(p -> p.toString().endsWith(".xml")).sorted().forEach(files::add);
        }
        for (Path file : files) {
            String name = file.getFileName().toString().replaceFirst("\\.xml$", "");
            Element notice = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file.toFile()).getDocumentElement();
            if (acknowledged.contains(name) || !version.startsWith(notice.getAttribute("version"))) {
                continue;
            }
            sb.append("        <Notice title=\"").append(esc(notice.getAttribute("title"))).append('"');
            for (String size : new String[]{"width", "height"}) {
                if (notice.hasAttribute(size)) {
                    sb.append(' ').append(size).append("=\"").append(esc(notice.getAttribute(size))).append('"');
                }
            }
            sb.append(">\n            <Content>").append(gzipBase64(text(notice, "Content"))).append("</Content>\n");
            NodeList buttons = notice.getElementsByTagName("Button");
            if (buttons.getLength() > 0) {
                sb.append("            <Buttons>\n");
                for (int i = 0; i < buttons.getLength(); i++) {
                    Element button = (Element) buttons.item(i);
                    String id = button.getAttribute("id");
                    String url = button.hasAttribute("url") ? button.getAttribute("url")
                            : "http://localhost:" + getPort() + ACTION_PATH + name + "/" + id;
                    sb.append("                <Button id=\"").append(esc(id)).append("\" text=\"")
                            .append(esc(button.getAttribute("text"))).append("\" url=\"").append(esc(url)).append("\"/>\n");
                }
                sb.append("            </Buttons>\n");
            }
            sb.append("        </Notice>\n");
        }
        return sb.append("    </Notices>\n</ElneroNoticeResponse>").toString();
    }

    private String action(String noticeAndButton, String body) throws IOException {
        if (!"ElneroNoticeActionRequest".equals(rootOf(body)) || noticeAndButton.indexOf('/') < 1) {
            throw new IOException("Not a notice action request");
        }
        String[] parts = noticeAndButton.split("/", 2);
        log("actions.log", parts[0] + " " + parts[1]);
        System.out.println("Notice " + parts[0] + ": button " + parts[1] + " pressed");
        return "<ElneroNoticeActionResponse>\n    <Status>OK</Status>\n</ElneroNoticeActionResponse>";
    }

    private List<String> acknowledged() throws IOException {
        List<String> names = new ArrayList<>();
        Path log = directory.resolve("actions.log");
        if (Files.exists(log)) {
            for (String line : Files.readAllLines(log, StandardCharsets.UTF_8)) {
                names.add(line.split(" ")[1]);
            }
        }
        return names;
    }

    private synchronized void log(String file, String line) throws IOException {
        Files.write(directory.resolve(file), (System.currentTimeMillis() + " " + line + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    private static String rootOf(String xml) {
        return xml.replaceFirst("(?s)^\\s*(<\\?.*?\\?>)?\\s*<([A-Za-z]+).*$", "$2");
    }

    private static String text(Element parent, String tag) {
        NodeList nodes = parent.getElementsByTagName(tag);
        return nodes.getLength() > 0 ? nodes.item(0).getTextContent().trim() : "";
    }

    private static String gzipBase64(String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(bytes)) {
            gz.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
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
            System.err.println("Usage: NotificationServer <port> <directory>");
            System.exit(2);
        }
        NotificationServer server = new NotificationServer(Integer.parseInt(args[0]), Paths.get(args[1]));
        server.start();
        System.out.println("Notification server listening on http://localhost:" + server.getPort() + "/notify");
    }
}
