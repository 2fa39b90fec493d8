// Stand-in for the run protocols of the transform servers (TAS) that TransformServer serves: version 2 (XML) runs and the version 3 JSON REST API.
package stubs.server;

import com.elnero.tx3.java.api.execution.Entity;
import com.elnero.tx3.java.api.execution.Property;
import com.elnero.tx3.java.api.execution.TransformRunRequest;
import com.elnero.tx3.java.api.execution.TransformRunSetting;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The transforms of a server named NAME each turn a phrase into one entity per word, of the input's
 * type: {@code NAME.ToUpper} and {@code NAME.ToLower} upper- or lower-case each word;
 * {@code NAME.Choose} (version 3) first asks the user which, by a choice prompt that takes
 * "lower" after {@link #PROMPT_SECONDS}.
 * <ul>
 * <li>Version 2, {@code /tas/NAME?Command=}: {@code _RUN&TransformToRun=T[&Key=K]} (POST, an
 * ElneroTransformRequestMessage): the words, each linked with the label "word i of n", and a
 * message; a Key other than "NAME-key" gives exception code 500, an unknown transform an exception
 * without code. {@code _PERFORMANCE}: the count of runs in progress. {@code _CONFIG}: 404, no
 * configuration archive.</li>
 * <li>Version 3, {@code /v3/NAME/transforms}: the list (with an int setting "minLength", the
 * shortest word kept); {@code /v3/NAME/transformsets}: the set "NAME Words" of those transforms;
 * {@code /v3/NAME/machines}: the machine "NAME.Words" that runs NAME.ToUpper; {@code /v3/NAME/icons}:
 * the icon NAME in the category NAME, 16, 24, 32 and 48 pixels; {@code POST .../transforms/T/run}
 * starts a run and answers its first events; {@code GET .../run/R/results?eventPointer=&eventLimit=}
 * a page of events; {@code DELETE .../run/R} forgets it; {@code POST .../run/R/prompts/P} answers a prompt. Errors are answered with HTTP 200
 * and the error code and a message in the body's status.</li>
 * </ul>
 */
final class TransformRuns {

    static final int PROMPT_SECONDS = 2;

    private final ObjectMapper mapper = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
    private final Map<String, Run> runs = new ConcurrentHashMap<>();
    private final AtomicInteger active = new AtomicInteger();

    private static final class Run {
        final List<JsonNode> events = new ArrayList<>();
        TransformRunRequest request;
        String state = "COMPLETED";
        long promptDeadline;
    }

    // ---- version 2 ----

    void v2(HttpExchange exchange, String name, String command, Map<String, String> params) throws IOException {
        switch (command) {
            case "_RUN":
                active.incrementAndGet();
                try {
                    answer(exchange, 200, "text/xml", v2Run(name, params.get("TransformToRun"), params.get("Key"),
                            exchange.getRequestBody().readAllBytes()));
                } finally {
                    active.decrementAndGet();
                }
                break;
            case "_PERFORMANCE":
                answer(exchange, 200, "text/plain", Integer.toString(active.get()));
                break;
            default:
                answer(exchange, 404, "text/plain", "No configuration archive on " + name);
        }
    }

    private String v2Run(String name, String transform, String key, byte[] body) {
        String op = transform == null || !transform.startsWith(name + ".") ? "" : transform.substring(name.length() + 1);
        if (!op.equals("ToUpper") && !op.equals("ToLower")) {
            return v2Exception("Transform " + transform + " not found on " + name, 0);
        }
        if (key != null && !key.equals(name + "-key")) {
            return v2Exception("Invalid key " + key, 500);
        }
        StringBuilder sb = new StringBuilder("<ElneroMessage><ElneroTransformResponseMessage><Entities>");
        int count = 0;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Document doc = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(body));
            NodeList limits = doc.getElementsByTagName("Limits");
            int limit = limits.getLength() == 0 ? 0 : Integer.parseInt(((Element) limits.item(0)).getAttribute("HardLimit"));
            NodeList entities = doc.getElementsByTagName("Entity");
            for (int i = 0; i < entities.getLength(); i++) {
                Element entity = (Element) entities.item(i);
                NodeList value = entity.getElementsByTagName("Value");
                String[] words = words(value.getLength() == 0 ? "" : value.item(0).getTextContent(), 1);
                for (int w = 0; w < words.length && (limit <= 0 || count < limit); w++, count++) {
                    sb.append("<Entity Type=\"").append(xml(entity.getAttribute("Type"))).append("\"><Value>")
                            .append(xml(cased(words[w], op.equals("ToUpper")))).append("</Value><Weight>100</Weight>")
                            .append("<AdditionalFields><Field Name=\"link#elnero.link.label\" DisplayName=\"Label\">word ")
                            .append(w + 1).append(" of ").append(words.length).append("</Field></AdditionalFields></Entity>");
                }
            }
        } catch (Exception ex) {
            return v2Exception("Unreadable request: " + ex.getMessage(), 0);
        }
        return sb.append("</Entities><UIMessages><UIMessage MessageType=\"Inform\">").append(count)
                .append(" words</UIMessage></UIMessages></ElneroTransformResponseMessage></ElneroMessage>").toString();
    }

    private static String v2Exception(String message, int code) {
        return "<ElneroMessage><ElneroTransformExceptionMessage><Exceptions><Exception" + (code != 0 ? " code=\"" + code + "\"" : "")
                + ">" + xml(message) + "</Exception></Exceptions></ElneroTransformExceptionMessage></ElneroMessage>";
    }

    // ---- version 3 ----

    void v3(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring("/v3/".length()).split("/");
        String name = path[0];
        String method = exchange.getRequestMethod();
        JsonNode answer;
        if (path.length == 2 && path[1].equals("transforms")) {
            answer = transforms(name);
        } else if (path.length == 2 && path[1].matches("transformsets|machines|icons")) {
            answer = list(name, path[1]);
        } else if (path.length < 4 || !path[1].equals("transforms") || !path[3].equals("run")) {
            answer = error(404, "No such resource " + exchange.getRequestURI().getPath());
        } else if (path.length == 4 && method.equals("POST")) {
            answer = start(name, path[2], exchange.getRequestBody().readAllBytes());
        } else if (path.length == 5 && method.equals("DELETE")) {
            runs.remove(path[4]);
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
            return;
        } else if (!runs.containsKey(path[4])) {
            answer = error(404, "No run " + path[4]);
        } else if (path.length == 6 && path[5].equals("results")) {
            String query = exchange.getRequestURI().getQuery();
            answer = page(path[4], Integer.parseInt(query.replaceAll(".*eventPointer=(\\d+).*", "$1")),
                    Integer.parseInt(query.replaceAll(".*eventLimit=(\\d+).*", "$1")));
        } else if (path.length == 7 && path[5].equals("prompts") && method.equals("POST")) {
            answer = prompted(path[4], mapper.readTree(exchange.getRequestBody().readAllBytes()));
        } else {
            answer = error(404, "No such resource " + exchange.getRequestURI().getPath());
        }
        answer(exchange, 200, "application/json", mapper.writeValueAsString(answer));
    }

    private JsonNode transforms(String name) {
        ObjectNode root = mapper.createObjectNode();
        ArrayNode list = root.putArray("transforms");
        for (String op : new String[]{"ToUpper", "ToLower", "Choose"}) {
            ObjectNode t = list.addObject().put("name", name + "." + op).put("displayName", name + " " + op)
                    .put("description", "One phrase per word of the input").put("author", name).put("owner", name)
                    .put("version", "1.0").put("maxEntityInputCount", 0).put("maxEntityOutputCount", 0);
            t.putObject("input").put("type", "ENTITY").putArray("typeIds").add("elnero.Phrase");
            t.putObject("output").putArray("typeIds").add("elnero.Phrase");
            t.putArray("transformSettings").addObject().put("name", "minLength").put("displayName", "Shortest word")
                    .put("type", "int").put("defaultValue", 1).put("optional", true);
        }
        root.putArray("oauth");
        return root;
    }

    /** The transform sets, machines or icons a server named NAME hands out, made from its transforms. */
    private JsonNode list(String name, String kind) {
        ArrayNode list = mapper.createArrayNode();
        if (kind.equals("transformsets")) {
            ArrayNode transforms = list.addObject().put("name", name + " Words").put("description", "Transforms of " + name).putArray("transforms");
            for (String op : new String[]{"ToUpper", "ToLower", "Choose"}) {
                transforms.add(name + "." + op);
            }
        } else if (kind.equals("machines")) {
            list.addObject().put("favorite", true).put("code", "machine(\"" + name + ".Words\",\n        displayName:\"" + name
                    + " words\",\n        author:\"" + name + "\",\n        description:\"Upper case words of a phrase\") {\n\n"
                    + "    start {\n        run(\"dalnono.v2." + name + ".ToUpper\")\n    }\n}\n");
        } else {
            ArrayNode data = list.addObject().put("name", name).put("category", name).putArray("data");
            for (int size : new int[]{16, 24, 32, 48}) {
                data.addObject().put("size", size).put("blob", icon(name, size));
            }
        }
        return list;
    }

    private JsonNode start(String name, String transform, byte[] body) throws IOException {
        String op = transform.startsWith(name + ".") ? transform.substring(name.length() + 1) : "";
        if (!op.equals("ToUpper") && !op.equals("ToLower") && !op.equals("Choose")) {
            return error(404, "Transform " + transform + " not found on " + name);
        }
        String runId = Long.toUnsignedString(ThreadLocalRandom.current().nextLong(), 36);
        Run run = new Run();
        run.request = mapper.readValue(body, TransformRunRequest.class);
        runs.put(runId, run);
        if (op.equals("Choose")) {
            run.state = "RUNNING";
            run.promptDeadline = System.currentTimeMillis() + PROMPT_SECONDS * 1000L;
            ObjectNode prompt = data("CHOICE_PROMPT").put("id", "case").put("message", "Upper or lower case?")
                    .put("defaultOptionId", "lower").put("timeout", PROMPT_SECONDS);
            prompt.putArray("options").add(option("upper", "Upper case")).add(option("lower", "Lower case"));
            prompt.putObject("control").put("controlType", "BUTTON").put("defaultOptionId", "lower");
            run.events.add(prompt);
        } else {
            addWords(run, op.equals("ToUpper"));
        }
        return page(runId, 0, 50);
    }

    private JsonNode prompted(String runId, JsonNode response) {
        Run run = runs.get(runId);
        if (run.state.equals("RUNNING")) {
            if ("CANCELLED".equals(response.path("reason").asText())) {
                run.state = "CANCELED";
            } else {
                addWords(run, response.path("results").has("upper"));
            }
        }
        return mapper.createObjectNode();
    }

    /** The events from the pointer on, at most limit of them; a prompt past its time takes "lower". */
    private JsonNode page(String runId, int pointer, int limit) {
        Run run = runs.get(runId);
        if (run.state.equals("RUNNING") && System.currentTimeMillis() > run.promptDeadline) {
            addWords(run, false);
        }
        ObjectNode root = mapper.createObjectNode();
        ObjectNode result = root.putObject("result").put("runId", runId).put("state", run.state).put("eventCount", run.events.size());
        ArrayNode events = result.putArray("events");
        for (int i = pointer; i < Math.min(run.events.size(), pointer + limit); i++) {
            events.addObject().put("index", i).set("data", run.events.get(i));
        }
        root.putObject("status").put("code", 200).putArray("uiMessages");
        return root;
    }

    /** An entity and a link from its input per word of each input entity's value, then a message. */
    private void addWords(Run run, boolean upper) {
        TransformRunRequest request = run.request;
        List<Entity> inputs = request.getGraph() != null ? request.getGraph().getEntities() : request.getEntities();
        int minLength = 1;
        for (TransformRunSetting setting : request.getSettings()) {
            if (setting.getName().equals("minLength")) {
                minLength = ((Number) setting.getValue()).intValue();
            }
        }
        int count = 0;
        for (Entity input : inputs) {
            String[] words = words(value(input), minLength);
            for (int w = 0; w < words.length && (request.getLimits() <= 0 || count < request.getLimits()); w++, count++) {
                String id = Long.toUnsignedString(ThreadLocalRandom.current().nextLong(), 36);
                ObjectNode entityEvent = data("ENTITY");
                ObjectNode entity = entityEvent.putObject("entity").put("id", id).put("type", input.getType()).put("weight", 100);
                entity.putArray("properties").add(property(input.getValuePropertyName(), cased(words[w], upper)));
                run.events.add(entityEvent);
                ObjectNode linkEvent = data("LINK");
                ObjectNode link = linkEvent.putObject("link").put("id", Long.toUnsignedString(ThreadLocalRandom.current().nextLong(), 36))
                        .put("sourceId", input.getId()).put("targetId", id);
                link.putArray("properties").add(property("elnero.link.label", "word " + (w + 1) + " of " + words.length));
                run.events.add(linkEvent);
            }
        }
        ObjectNode message = data("STATUS_MESSAGE");
        message.putObject("statusMessage").put("type", "INFO").put("text", count + " words").put("progress", 100);
        run.events.add(message);
        run.state = "COMPLETED";
    }

    private ObjectNode data(String inputType) {
        return mapper.createObjectNode().put("inputType", inputType).put("eventType", "ADD");
    }

    private ObjectNode option(String id, String displayName) {
        return mapper.createObjectNode().put("id", id).put("displayName", displayName);
    }

    private ObjectNode property(String name, String value) {
        return mapper.createObjectNode().put("name", name).put("displayName", name).put("value", value).put("type", "STRING");
    }

    private JsonNode error(int code, String message) {
        ObjectNode root = mapper.createObjectNode();
        ObjectNode status = root.putObject("status").put("code", code);
        status.putArray("uiMessages").addObject().put("type", "ERROR").put("text", message);
        return root;
    }

    private static String value(Entity entity) {
        for (Property p : entity.getProperties()) {
            if (p.getName().equals(entity.getValuePropertyName())) {
                return String.valueOf(p.getValue());
            }
        }
        return "";
    }

    private static String[] words(String text, int minLength) {
        List<String> words = new ArrayList<>();
        for (String word : text.trim().split("\\s+")) {
            if (word.length() >= minLength && !word.isEmpty()) {
                words.add(word);
            }
        }
        return words.toArray(new String[0]);
    }

    private static String cased(String word, boolean upper) {
        return upper ? word.toUpperCase(Locale.ROOT) : word.toLowerCase(Locale.ROOT);
    }

    /** A 16x16 PNG, base64, in a colour made from the name: the icon a server's OAuth provider declares. */
    static String icon(String name) {
        return icon(name, 16);
    }

    static String icon(String name, int size) {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(name.hashCode() & 0xFFFFFF));
        g.fillRect(0, 0, size, size);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void answer(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
    }
}
