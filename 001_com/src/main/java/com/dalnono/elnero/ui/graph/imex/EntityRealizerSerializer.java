package com.dalnono.elnero.ui.graph.imex;

import com.dalnono.elnero.ui.graph.view2d.LightweightEntityRealizer;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import y.io.graphml.graph2d.NodeRealizerSerializer;
import y.io.graphml.input.DeserializationNotSupportedException;
import y.io.graphml.input.GraphMLParseContext;
import y.io.graphml.input.GraphMLParseException;
import y.io.graphml.output.GraphMLWriteContext;
import y.io.graphml.output.GraphMLWriteException;
import y.io.graphml.output.XmlWriter;
import y.view.NodeRealizer;

/**
 * Stores only an entity node's center position; size, shape and style are not written or read.
 */
class EntityRealizerSerializer implements NodeRealizerSerializer {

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
        // Claims the base NodeRealizer class, and canHandle always returns true on write, so every
        // node realizer is written through this serializer.
        return NodeRealizer.class;
    }

    @Override
    public String getNamespacePrefix() {
        return "mtg";
    }

    @Override
    public void parse(NodeRealizer nr, Node node, GraphMLParseContext gmlpc) throws GraphMLParseException {
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            // Text and comment children are skipped so only element children are matched by local
            // name.
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                if ("Position".equals(child.getLocalName())) {
                    // A Position element missing x or y fails here with a NullPointerException,
                    // and a non-numeric value throws NumberFormatException.
                    String x = child.getAttributes().getNamedItem("x").getTextContent();
                    String y = child.getAttributes().getNamedItem("y").getTextContent();
                    nr.setCenter(Double.valueOf(x), Double.valueOf(y));                    
                }
            }
        }        
    }


    @Override
    public void write(NodeRealizer nr, XmlWriter writer, GraphMLWriteContext gmlwc) throws GraphMLWriteException {
        // Must stay in step with parse: element "Position" with attributes "x" and "y" holding the
        // center.
        writer.writeStartElement("Position", getNamespaceURI());
        writer.writeAttribute("x", nr.getCenterX());
        writer.writeAttribute("y", nr.getCenterY());
        writer.writeEndElement();        
    }

    @Override
    public void writeAttributes(NodeRealizer nr, XmlWriter writer, GraphMLWriteContext gmlwc) {
    }

    @Override
    public boolean canHandle(NodeRealizer nr, GraphMLWriteContext ctx) {
        return true;
    }

    @Override
    public boolean canHandle(Node node, GraphMLParseContext ctx) {
        return getName().equals(node.getLocalName());
    }

    @Override
    public NodeRealizer createRealizerInstance(Node node, GraphMLParseContext ctx) throws DeserializationNotSupportedException, GraphMLParseException {
        // Reading always yields a LightweightEntityRealizer, whatever realizer type was written.
        return new LightweightEntityRealizer();
    }
}
