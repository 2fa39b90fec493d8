// Stand-in for the graph library: streaming XML writer.
package dalrarel.A.H.B.A;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

public class S implements H {
    private final Writer out;
    private final Deque<String> open = new ArrayDeque<>();
    private final Deque<Map<String, String>> scopes = new ArrayDeque<>();
    private boolean startTagOpen;
    private boolean xmlDeclaration = true;
    private boolean started;
    /** A stream's document is held here until flushDocument, as the library's writer does. */
    private java.io.ByteArrayOutputStream held;
    private OutputStream target;

    public S(Writer writer) { out = writer; }

    public S(OutputStream stream, String encoding) {
        try {
            out = new OutputStreamWriter(held = new java.io.ByteArrayOutputStream(), encoding == null ? "UTF-8" : encoding);
            target = stream;
        } catch (UnsupportedEncodingException e) {
            throw new B("Unsupported encoding " + encoding, e);
        }
    }

    public void setWriteXmlDeclaration(boolean b) { xmlDeclaration = b; }

    private void w(String s) {
        try {
            if (!started) { started = true; if (xmlDeclaration) out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"); }
            out.write(s);
        } catch (IOException e) {
            throw new B("Could not write XML", e);
        }
    }

    private void closeStartTag() { if (startTagOpen) { w(">"); startTagOpen = false; } }

    private boolean declared(String prefix, String ns) {
        for (Map<String, String> m : scopes) if (m.containsKey(prefix)) return ns.equals(m.get(prefix));
        return false;
    }

    public H writeStartElement(String prefix, String localName, String namespace) {
        closeStartTag();
        String p = prefix == null ? "" : prefix;
        String qname = p.isEmpty() ? localName : p + ":" + localName;
        w("<" + qname);
        Map<String, String> scope = new HashMap<>();
        if (namespace != null && !declared(p, namespace)) {
            w(p.isEmpty() ? " xmlns=\"" + esc(namespace) + "\"" : " xmlns:" + p + "=\"" + esc(namespace) + "\"");
            scope.put(p, namespace);
        }
        scopes.push(scope);
        open.push(qname);
        startTagOpen = true;
        return this;
    }

    public H writeStartElement(String localName, String namespace) { return writeStartElement("", localName, namespace); }

    public H writeAttribute(String name, String value) {
        if (value != null) w(" " + name + "=\"" + esc(value) + "\"");
        return this;
    }

    public H writeAttribute(String name, boolean value) { return writeAttribute(name, String.valueOf(value)); }

    public H writeText(String text) { closeStartTag(); if (text != null) w(esc(text)); return this; }

    public H writeCData(String text) {
        closeStartTag();
        if (text != null) w("<![CDATA[" + text.replace("]]>", "]]]]><![CDATA[>") + "]]>");
        return this;
    }

    public H writeEndElement() {
        String qname = open.pop();
        scopes.pop();
        if (startTagOpen) { w("/>"); startTagOpen = false; } else w("</" + qname + ">");
        return this;
    }

    public H writeComment(String text) { closeStartTag(); w("<!--" + text.replace("--", "- -") + "-->"); return this; }

    public void flushDocument() {
        while (!open.isEmpty()) writeEndElement();
        try {
            out.flush();
            if (target != null) { held.writeTo(target); held.reset(); target.flush(); }
        } catch (IOException e) { throw new B("Could not write XML", e); }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
