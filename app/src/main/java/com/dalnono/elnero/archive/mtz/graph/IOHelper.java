/*
 * Static DOM helpers for the graph readers and writers: first-child lookups and attribute reads
 * with required, optional, boolean or nullable results. writeProperty emits one Property element
 * with a nested Value for a part's property. The child searches look only at direct children, and
 * findElement and getValue compare local names without checking the namespace.
 */
package com.dalnono.elnero.archive.mtz.graph;

import com.dalnono.elnero.core.ElneroPart;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.TypeDescriptor;
import com.dalnono.elnero.typing.TypeRegistry;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import dalrarel.A.H.B.A.H;
import dalrarel.A.H.B.B.Z;

public class IOHelper {

    /**
     * Returns the first match or null. childName must not be null because equals is called on it.
     */
    public static Element findElement(Node node, String childName) {
        NodeList nodes = node.getChildNodes();
        for (int j = 0; j < nodes.getLength(); j++) {
            Node n = nodes.item(j);
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                if (childName.equals(n.getLocalName())) {
                    return (Element) n;
                }
            }
        }
        return null;
    }

    /**
     * Throws Z when the node has no attribute map, as for non-element nodes, and also when the
     * attribute is absent. An empty value is returned as an empty string.
     */
    public static String getRequiredAttribute(Node node, String attributeName) throws Z {
        String ret = null;
        NamedNodeMap map = node.getAttributes();
        if (map != null) {
            Node attrNode = map.getNamedItem(attributeName);
            if (attrNode != null) {
                ret = attrNode.getTextContent();
            }
        }

        if (ret == null) {
            throw new Z("Mandatory attribute does not exist: " + attributeName);
        }

        return ret;
    }

    /**
     * A present but empty attribute returns empty text, not defaultValue.
     */
    public static String getOptionalAttribute(Node node, String attributeName, String defaultValue) {
        String ret = null;
        NamedNodeMap map = node.getAttributes();
        if (map != null) {
            Node attrNode = map.getNamedItem(attributeName);
            if (attrNode != null) {
                ret = attrNode.getTextContent();
            }
        }

        if (ret == null) {
            ret = defaultValue;
        }

        return ret;
    }

    /**
     * The comparison is case-insensitive and only true counts: TRUE gives true, while yes or 1
     * give false. defaultValue applies only when the attribute is missing.
     */
    public static boolean getBooleanAttribute(Node node, String attributeName, boolean defaultValue) {
        boolean ret = defaultValue;
        NamedNodeMap map = node.getAttributes();
        if (map != null) {
            Node attrNode = map.getNamedItem(attributeName);
            if (attrNode != null) {
                String textContent = attrNode.getTextContent();
                if (textContent != null) {
                    ret = "true".equals(textContent.toLowerCase());
                }
            }
        }

        return ret;
    }

    public static String getStringAttribute(Node node, String attributeName) {
        String ret = null;
        NamedNodeMap map = node.getAttributes();
        if (map != null) {
            Node attrNode = map.getNamedItem(attributeName);
            if (attrNode != null) {
                ret = attrNode.getTextContent();
            }
        }

        return ret;
    }

    /**
     * getTextContent joins all descendant text, so any markup inside Value is flattened. Returns
     * null when there is no Value child, which is distinct from the empty string writeProperty
     * writes for a null value.
     */
    public static String getValue(Node node) {
        NodeList nodes = node.getChildNodes();
        for (int j = 0; j < nodes.getLength(); j++) {
            Node n = nodes.item(j);
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                if ("Value".equals(n.getLocalName())) {
                    return n.getTextContent();
                }
            }
        }

        return null;
    }

    /**
     * Only CDATA sections count; plain text children are skipped, so content without a CDATA
     * section returns null.
     */
    public static String findCData(Node n) {
        NodeList nodes = n.getChildNodes();
        for (int j = 0; j < nodes.getLength(); ++j) {
            Node child = nodes.item(j);
            if (child.getNodeType() == Node.CDATA_SECTION_NODE) {
                return child.getNodeValue();
            }
        }

        return null;
    }

    public static void writeProperty(H writer, ElneroPart part, PropertyDescriptor pd) {
        writer.writeStartElement("mtg", "Property", "http://graph.example/xml/mtgx");

        String name = pd.getName();
        Object value = part.getValue(pd);

        writer.writeAttribute("name", name);
        TypeRegistry typeRegistry = TypeRegistry.getDefault();
        TypeDescriptor td = typeRegistry.getType(pd.getType());
        writer.writeAttribute("type", td.getTypeName());
        writer.writeAttribute("nullable", pd.isNullable());
        writer.writeAttribute("hidden", pd.isHidden());
        writer.writeAttribute("readonly", pd.isReadonly());
        writer.writeAttribute("displayName", pd.getDisplayName());

        writer.writeStartElement("mtg", "Value", "http://graph.example/xml/mtgx");
        // A null conversion becomes empty text, so reading it back gives an empty string. The
        // nullable attribute is written separately from this.
        String newVal = td.convert(value);
        if (newVal == null) {
            newVal = "";
        }
        writer.writeText(newVal);
        writer.writeEndElement();
        writer.writeEndElement();
    }
}
