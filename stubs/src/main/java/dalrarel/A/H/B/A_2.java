// Stand-in for the graph library: GraphML handler (writes and reads GraphML with registered data handlers).
package dalrarel.A.H.B;

import dalrarel.A.A.E;
import dalrarel.A.A.Y;
import dalrarel.A.H.B.A.H;
import dalrarel.A.H.B.A.I;
import dalrarel.A.H.B.B.F;
import dalrarel.A.H.B.B.S;
import dalrarel.A.H.B.B.Z;
import dalrarel.A.H.B.B.d;
import dalrarel.A.I.M;
import dalrarel.A.J.BA;
import dalrarel.A.J.SA;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** Node bounds and edge bends of 2D graphs are kept under the built-in keys "geometry" and "bends". */
public class A_2 {
    static final String NS = "http://graphml.graphdrawing.org/xmlns";
    private static final String GEOMETRY = "geometry", BENDS = "bends";
    private final List<S> inputProviders = new ArrayList<>();
    private final List<I> outputHandlers = new ArrayList<>();

    public A_2() { }

    public void addInputHandlerProvider(S provider) { inputProviders.add(provider); }
    public void B(S provider) { addInputHandlerProvider(provider); }
    public void addOutputHandlerProvider(I handler) { outputHandlers.add(handler); }

    /** Whether the key definition is for the scope. */
    public static boolean matchesScope(Element key, D scope) { return scope.name.equals(key.getAttribute("for")); }
    public static boolean A(Element key, D scope) { return matchesScope(key, scope); }

    /** Whether the key definition has the name. */
    public static boolean matchesName(Element key, String name) { return name.equals(key.getAttribute("attr.name")); }
    public static boolean A(Element key, String name) { return matchesName(key, name); }

    protected H createXMLWriter(Writer writer) { H w = new dalrarel.A.H.B.A.S(writer); configureXMLWriter(w); return w; }
    protected H createXMLWriter(OutputStream out, String encoding) { H w = new dalrarel.A.H.B.A.S(out, encoding); configureXMLWriter(w); return w; }
    protected void configureXMLWriter(H writer) { }

    // ---- writing

    public void write(dalrarel.A.A.D graph, OutputStream out) {
        H w = createXMLWriter(out, "UTF-8");
        dalrarel.A.H.B.A.D ctx = new dalrarel.A.H.B.A.D(w, graph);
        SA g2 = graph instanceof SA ? (SA) graph : null;
        w.writeStartElement("", "graphml", NS);
        w.writeComment("Created by yFiles (graph library stand-in)"); // callers swap the yFiles comment for their own version info
        for (int i = 0; i < outputHandlers.size(); i++) {
            I h = outputHandlers.get(i);
            w.writeStartElement("key", NS).writeAttribute("id", "d" + i).writeAttribute("for", h.getScope().name)
                    .writeAttribute("attr.name", h.getName()).writeAttribute("attr.type", h.getType().name).writeEndElement();
        }
        if (g2 != null) {
            w.writeStartElement("key", NS).writeAttribute("id", GEOMETRY).writeAttribute("for", "node").writeAttribute("attr.name", GEOMETRY).writeEndElement();
            w.writeStartElement("key", NS).writeAttribute("id", BENDS).writeAttribute("for", "edge").writeAttribute("attr.name", BENDS).writeEndElement();
        }
        w.writeStartElement("graph", NS).writeAttribute("id", "G").writeAttribute("edgedefault", "directed");
        Map<Y, String> ids = new HashMap<>();
        for (E c = graph.¤(); c.ok(); c.next()) {
            Y n = c.B();
            ids.put(n, "n" + ids.size());
            w.writeStartElement("node", NS).writeAttribute("id", ids.get(n));
            if (g2 != null) {
                BA r = g2.f(n);
                data(w, GEOMETRY).writeText(r.getX() + " " + r.getY() + " " + r.getWidth() + " " + r.getHeight()).writeEndElement();
            }
            writeData(ctx, w, D.C, n);
            w.writeEndElement();
        }
        int e = 0;
        for (dalrarel.A.A.Z c = graph.u(); c.ok(); c.next(), e++) {
            dalrarel.A.A.H edge = c.D();
            w.writeStartElement("edge", NS).writeAttribute("id", "e" + e)
                    .writeAttribute("source", ids.get(edge.X())).writeAttribute("target", ids.get(edge.V()));
            if (g2 != null) {
                StringBuilder sb = new StringBuilder();
                List<M> pts = g2.T(edge).points();
                for (int i = 1; i < pts.size() - 1; i++) sb.append(pts.get(i).A).append(' ').append(pts.get(i).D).append(' ');
                data(w, BENDS).writeText(sb.toString().trim()).writeEndElement();
            }
            writeData(ctx, w, D.A, edge);
            w.writeEndElement();
        }
        w.writeEndElement();
        w.writeEndElement();
        w.flushDocument();
    }

    private static H data(H w, String key) { return w.writeStartElement("data", NS).writeAttribute("key", key); }

    private void writeData(dalrarel.A.H.B.A.D ctx, H w, D scope, Object item) {
        for (int i = 0; i < outputHandlers.size(); i++) {
            I h = outputHandlers.get(i);
            if (h.getScope() != scope) continue;
            data(w, "d" + i);
            h.writeValue(ctx, item);
            w.writeEndElement();
        }
    }

    // ---- reading

    public void read(dalrarel.A.A.D graph, InputStream in) {
        Element root;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            root = f.newDocumentBuilder().parse(in).getDocumentElement();
        } catch (Exception ex) {
            throw new Z("Could not parse GraphML", ex);
        }
        dalrarel.A.H.B.B.B ctx = new dalrarel.A.H.B.B.B(graph);
        Map<String, List<d>> handlers = new HashMap<>();
        for (Element key : children(root, "key")) {
            F query = new F(ctx, key);
            for (S p : inputProviders) p.onQueryInputHandler(query);
            handlers.put(key.getAttribute("id"), query.handlers());
        }
        SA g2 = graph instanceof SA ? (SA) graph : null;
        for (Element ge : children(root, "graph")) {
            Map<String, Y> nodes = new HashMap<>();
            for (Element ne : children(ge, "node")) {
                Y n = graph.Ë();
                nodes.put(ne.getAttribute("id"), n);
                for (Element de : children(ne, "data")) {
                    if (g2 != null && GEOMETRY.equals(de.getAttribute("key"))) {
                        double[] v = numbers(de.getTextContent());
                        if (v.length == 4) { g2.f(n).setLocation(v[0], v[1]); g2.f(n).setSize(v[2], v[3]); }
                    }
                    for (d h : handlers.getOrDefault(de.getAttribute("key"), new ArrayList<>())) h.parseData(ctx, n, de);
                }
            }
            for (Element ee : children(ge, "edge")) {
                Y s = nodes.get(ee.getAttribute("source")), t = nodes.get(ee.getAttribute("target"));
                if (s == null || t == null) throw new Z("Edge " + ee.getAttribute("id") + " refers to a missing node");
                dalrarel.A.A.H edge = graph.A(s, t);
                for (Element de : children(ee, "data")) {
                    if (g2 != null && BENDS.equals(de.getAttribute("key"))) {
                        double[] v = numbers(de.getTextContent());
                        for (int i = 0; i + 1 < v.length; i += 2) g2.X(edge).addPoint(v[i], v[i + 1]);
                    }
                    for (d h : handlers.getOrDefault(de.getAttribute("key"), new ArrayList<>())) h.parseData(ctx, edge, de);
                }
            }
        }
    }

    private static double[] numbers(String s) {
        String t = s.trim();
        if (t.isEmpty()) return new double[0];
        String[] parts = t.split("\\s+");
        double[] v = new double[parts.length];
        for (int i = 0; i < parts.length; i++) v[i] = Double.parseDouble(parts[i]);
        return v;
    }

    private static List<Element> children(Element parent, String localName) {
        List<Element> r = new ArrayList<>();
        NodeList nl = parent.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            Node n = nl.item(i);
            if (n instanceof Element && localName.equals(n.getLocalName())) r.add((Element) n);
        }
        return r;
    }
}
