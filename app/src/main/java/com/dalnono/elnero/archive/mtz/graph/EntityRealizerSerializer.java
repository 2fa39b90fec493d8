/*
 * Stores a node realizer's center as a Position element with x and y attributes inside an
 * EntityRenderer element of the mtgx namespace. When reading, createRealizerInstance supplies a
 * realizer from createCopy on the context's default node realizer, and parse then only moves its
 * center. Every other setting therefore comes from that instance.
 */
package com.dalnono.elnero.archive.mtz.graph;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import dalrarel.A.H.B.A.D;
import dalrarel.A.H.B.A.H;
import dalrarel.A.H.B.B.B;
import dalrarel.A.H.B.B.Z;
import dalrarel.A.H.B.B.e;
import dalrarel.A.H.B.C.J;
import dalrarel.A.J.BA;
import dalrarel.A.J.SA;

class EntityRealizerSerializer implements J {

    public String getName() {
        return "EntityRenderer";
    }

    public String getNamespaceURI() {
        return "http://graph.example/xml/mtgx";
    }

    public Class getRealizerClass() {
        return BA.class;
    }

    public String getNamespacePrefix() {
        return "mtg";
    }

    public void parse(BA realizer, Node node, B context) throws Z {
        NodeList nodes = node.getChildNodes();
        for(int j = 0; j < nodes.getLength(); j++) {
            Node n = nodes.item(j);
            if(n.getNodeType() == Node.ELEMENT_NODE) {
                // Only the local name is checked, so a Position element in any namespace counts;
                // if there are several, each moves the center and the last one wins.
                if("Position".equals(n.getLocalName())) {
                    // If x or y is missing, getNamedItem returns null and the chained call throws.
                    // Non-numeric text makes Double.valueOf throw NumberFormatException.
                    String x = n.getAttributes().getNamedItem("x").getTextContent();
                    String y = n.getAttributes().getNamedItem("y").getTextContent();
                    realizer.setCenter(Double.valueOf(x), Double.valueOf(y));
                }
            }
        }
    }

    public void write(BA realizer, H writer, D context) throws dalrarel.A.H.B.A.B {
        String ns = getNamespaceURI();
        writer.writeStartElement("Position", ns);
        writer.writeAttribute("x", realizer.getCenterX());
        writer.writeAttribute("y", realizer.getCenterY());
        writer.writeEndElement();
    }

    public void writeAttributes(BA value, H writer, D context) {
    }

    public boolean canHandle(BA realizer, D context) {
        return true;
    }

    public boolean canHandle(Node n, B context) {
        return getName().equals(n.getLocalName());
    }

    public BA createRealizerInstance(Node n, B context) throws e, Z {
        SA graphContext = (SA) context.C();
        BA r = graphContext.getDefaultNodeRealizer();
        return r.createCopy();
    }
}
