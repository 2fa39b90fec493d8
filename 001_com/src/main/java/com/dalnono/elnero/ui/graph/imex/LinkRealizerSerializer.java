package com.dalnono.elnero.ui.graph.imex;

import com.dalnono.elnero.ui.graph.view2d.LinkEdgeRealizer;

import org.w3c.dom.Node;

import y.io.graphml.graph2d.EdgeRealizerSerializer;
import y.io.graphml.input.DeserializationNotSupportedException;
import y.io.graphml.input.GraphMLParseContext;
import y.io.graphml.input.GraphMLParseException;
import y.io.graphml.output.GraphMLWriteContext;
import y.io.graphml.output.GraphMLWriteException;
import y.io.graphml.output.XmlWriter;
import y.view.EdgeRealizer;

/**
 * Marks edges with a "LinkRenderer" element but stores no geometry or style, so edge bends and
 * appearance are not kept.
 */
class LinkRealizerSerializer implements EdgeRealizerSerializer {
    @Override
    public String getName() {
        return "LinkRenderer";
    }

    @Override
    public String getNamespaceURI() {
        return "http://elnero.dalnono.com/xml/mtgx";
    }

    @Override
    public Class getRealizerClass() {
        // Claims the base EdgeRealizer class, and canHandle always returns true, so every edge
        // realizer is written through this serializer.
        return EdgeRealizer.class;
    }

    @Override
    public String getNamespacePrefix() {
        return "mtg";
    }

    @Override
    public void parse(EdgeRealizer er, Node node, GraphMLParseContext gmlpc) throws GraphMLParseException {
        // Nothing is read for links
    }

    @Override
    public void write(EdgeRealizer er, XmlWriter writer, GraphMLWriteContext gmlwc) throws GraphMLWriteException {
        // Nothing is written for links
    }

    @Override
    public void writeAttributes(EdgeRealizer er, XmlWriter writer, GraphMLWriteContext gmlwc) {
        // Nothing is written for links
    }

    @Override
    public boolean canHandle(EdgeRealizer er, GraphMLWriteContext gmlwc) {
        return true;
    }

    @Override
    public boolean canHandle(Node node, GraphMLParseContext ctx) {
        // Matches on local name only; the namespace is not checked on read.
        return getName().equals(node.getLocalName());
    }

    @Override
    public EdgeRealizer createRealizerInstance(Node node, GraphMLParseContext ctx) throws DeserializationNotSupportedException, GraphMLParseException {
        // Reading always yields a fresh LinkEdgeRealizer with default settings, since parse reads
        // nothing.
        return new LinkEdgeRealizer();
    }
}
