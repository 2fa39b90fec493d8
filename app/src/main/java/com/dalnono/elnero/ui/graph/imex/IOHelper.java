/*
 * Static DOM and output helpers for the mtgx readers and writers in this package. The lookups
 * check only direct children, match them by local name and return the first hit, so namespaces and
 * deeper descendants are ignored. The attribute getters differ in what a missing attribute yields:
 * Z is thrown, a caller default is returned, or null is returned. The two writeProperty overloads
 * emit the same Property and Value structure, one through H and one through a StAX
 * XMLStreamWriter.
 */
package com.dalnono.elnero.ui.graph.imex;

import com.dalnono.elnero.core.Guid;
import com.dalnono.elnero.core.ElneroPart;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.TypeDescriptor;
import com.dalnono.elnero.typing.TypeRegistry;
import com.dalnono.elnero.util.XMLEscapeUtils;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import dalrarel.A.H.B.A.H;
import dalrarel.A.H.B.B.Z;

class IOHelper {

    /**
     * Returns null when no direct child matches, and callers take that as an absent section.
     */
    public static Element findElement(Node parent, String name) {
        NodeList children = parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                if (name.equals(child.getLocalName()))
                {
                    return (Element) child;
                }
            }
        }
        return null;
    }

    /**
     * Throws Z naming the attribute when the node has no attributes or lacks this one.
     */
    public static String getRequiredAttribute(Node node, String name) throws Z {
        NamedNodeMap attrs = node.getAttributes();
        if(attrs != null) {
            Node n = attrs.getNamedItem(name);
            if(n != null) {
                String s = n.getTextContent();
                if(s != null) {
                    return s;
                }
            }
        }
        
        throw new Z("Mandatory attribute does not exist: " + name);
    }

    public static String getOptionalAttribute(Node node, String name, String defaultValue) {
        NamedNodeMap attrs = node.getAttributes();
        if(attrs != null) {
            Node n = attrs.getNamedItem(name);
            if(n != null) {
                String s = n.getTextContent();
                if(s != null) {
                    return s;
                }
            }
        }
        
        return defaultValue;
    }

    /**
     * Any present value other than a case-insensitive "true", e.g. "yes" or "1", gives false; the
     * default applies only when the attribute is missing.
     */
    public static boolean getBooleanAttribute(Node node, String name, boolean defaultValue) {
        NamedNodeMap attrs = node.getAttributes();
        if(attrs != null) {
            Node n = attrs.getNamedItem(name);
            if(n != null) {
                String s = n.getTextContent();
                if(s != null) {
                    return s.toLowerCase().equals("true");
                }
            }
        }
        
        return defaultValue;
    }

    /**
     * Like getOptionalAttribute with a null default.
     */
    public static String getStringAttribute(Node node, String name) {
        NamedNodeMap attrs = node.getAttributes();
        if (attrs != null) {
            Node n = attrs.getNamedItem(name);
            if (n != null) {
                return n.getTextContent();
            }
        }
        return null;
    }

    /**
     * Returns the full text of the first Value child, or null when there is none.
     */
    public static String getValue(Node node) {
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                if ("Value".equals(child.getLocalName())) {
                    return child.getTextContent();
                }
            }
        }
        return null;
    }

    /**
     * Only the first CDATA child counts. A null unescape result becomes "", so null means there is
     * no CDATA child at all.
     */
    public static String findCData(Node node) {
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.CDATA_SECTION_NODE) {
                String str = XMLEscapeUtils.unescapeUnicode(child.getNodeValue());
                return str != null ? str : "";
            }
        }
        return null;
    }

    /**
     * Converts the value with the registered TypeDescriptor for the property's type; a null
     * conversion result is written as empty text.
     */
    public static void writeProperty(H writer, ElneroPart<? extends Guid> part, PropertyDescriptor pd) {
        final String MTGX_NS = "http://elnero.dalnono.com/xml/mtgx";
        writer.A("mtg", "Property", MTGX_NS);
        Object value = part.getValue(pd);

        writer.B("name", pd.getName());
        TypeDescriptor td = TypeRegistry.getDefault().getType(pd.getType());
        writer.B("type", td.getTypeName());
        writer.A("nullable", pd.isNullable());
        writer.A("hidden", pd.isHidden());
        writer.A("readonly", pd.isReadonly());
        writer.B("displayName", pd.getDisplayName());
        writer.A("mtg", "Value", MTGX_NS);
        String text = td.convert(value);
        writer.A(text != null ? text : "");
        writer.C();
        writer.C();
    }
    
    /**
     * Produces the same elements and values as the overload above; the flags are turned into text
     * with Boolean.toString.
     */
    public static void writeProperty(XMLStreamWriter writer, ElneroPart<? extends Guid> part, PropertyDescriptor pd) throws XMLStreamException { 
        final String MTGX_NS = "http://elnero.dalnono.com/xml/mtgx";
        writer.writeStartElement("mtg", "Property", MTGX_NS);
        Object value = part.getValue(pd);
       
        //Write the attributes in lexicographical order
        writer.writeAttribute("displayName", pd.getDisplayName());
        writer.writeAttribute("hidden", Boolean.toString(pd.isHidden()));
        writer.writeAttribute("name", pd.getName());
        writer.writeAttribute("nullable", Boolean.toString(pd.isNullable()));
        writer.writeAttribute("readonly", Boolean.toString(pd.isReadonly()));
        TypeDescriptor td = TypeRegistry.getDefault().getType(pd.getType());
        writer.writeAttribute("type", td.getTypeName());
        writer.writeStartElement("mtg", "Value", MTGX_NS);
        String text = td.convert(value);
        writer.writeCharacters(text != null ? text : "");
        writer.writeEndElement();
        writer.writeEndElement();
    }
}
