// Stand-in for the graph library: XML writer used by GraphML output (plain and short method names).
package dalrarel.A.H.B.A;

public interface H {
    H writeStartElement(String prefix, String localName, String namespace);
    H writeStartElement(String localName, String namespace);
    H writeAttribute(String name, String value);
    H writeAttribute(String name, boolean value);
    default H writeAttribute(String name, double value) { return writeAttribute(name, String.valueOf(value)); }
    H writeText(String text);
    H writeCData(String text);
    H writeEndElement();
    H writeComment(String text);
    void flushDocument();

    default H A(String prefix, String localName, String namespace) { return writeStartElement(prefix, localName, namespace); }
    default H B(String name, String value) { return writeAttribute(name, value); }
    default H A(String name, boolean value) { return writeAttribute(name, value); }
    default H A(String text) { return writeText(text); }
    default H C(String text) { return writeCData(text); }
    default H C() { return writeEndElement(); }
}
