/*
 * Stores a realizer's center as a namespaced Position element with x and y attributes, and reads
 * it back from the children of an element whose local name is EntityRenderer, creating a
 * LightweightEntityRealizer for it. Writing and parsing must agree on the element and attribute
 * names, because parse looks only for the Position local name and the x and y attributes.
 */
package com.dalnono.elnero.ui.graph.imex;

import com.dalnono.elnero.ui.graph.view2d.LightweightEntityRealizer;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import dalrarel.A.H.B.C.J;
import dalrarel.A.H.B.A.B;
import dalrarel.A.H.B.A.D;
import dalrarel.A.H.B.A.H;
import dalrarel.A.H.B.B.Z;
import dalrarel.A.H.B.B.e;
import dalrarel.A.J.BA;

class EntityRealizerSerializer implements J {

    @Override
    public String getName() {
        return "EntityRenderer";
    }

    @Override
    public String getNamespaceURI() {
        return "http://elnero.dalnono.com/xml/mtgx";
    }

    @Override
    public Class getRealizerClass() {
        return BA.class;
    }

    @Override
    public String getNamespacePrefix() {
        return "mtg";
    }

    @Override
    public void parse(BA nr, Node node, dalrarel.A.H.B.B.B gmlpc) throws Z {
        // Only element children named Position are used, and text, comments and other elements are
        // skipped; if there are several Position elements, the last one sets the center.
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                if ("Position".equals(child.getLocalName())) {
                    // A Position element without x or y makes getNamedItem return null and fails
                    // here, and a non-numeric value makes Double.valueOf throw
                    // NumberFormatException.
                    String x = child.getAttributes().getNamedItem("x").getTextContent();
                    String y = child.getAttributes().getNamedItem("y").getTextContent();
                    nr.setCenter(Double.valueOf(x), Double.valueOf(y));                    
                }
            }
        }        
    }


    @Override
    public void write(BA nr, H writer, D gmlwc) throws B {
        writer.writeStartElement("Position", getNamespaceURI());
        writer.writeAttribute("x", nr.getCenterX());
        writer.writeAttribute("y", nr.getCenterY());
        writer.writeEndElement();        
    }

    @Override
    public void writeAttributes(BA nr, H writer, D gmlwc) {
    }

    @Override
    public boolean canHandle(BA nr, D ctx) {
        return true;
    }

    @Override
    public boolean canHandle(Node node, dalrarel.A.H.B.B.B ctx) {
        return getName().equals(node.getLocalName());
    }

    @Override
    public BA createRealizerInstance(Node node, dalrarel.A.H.B.B.B ctx) throws e, Z {
        return new LightweightEntityRealizer();
    }
}
