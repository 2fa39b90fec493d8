/*
 * Exports a graph, or a chosen set of its entities, as a GraphML document. write opens a Woodstox
 * StAX writer wrapped for indentation and CDATA escaping, loads the graph's data, structure and
 * layout readers into fields, then emits version info, four data key declarations, one node per
 * entity and, if asked, one edge per link between those entities. Each node carries the serialized
 * entity under key d0 and its layout position under d1; each edge carries the serialized link
 * under d2 and an empty renderer under d3. Because the readers, entity list and stream writer sit
 * in instance fields during a write, calls on one instance must not overlap.
 */
package com.dalnono.graph.store.graphml;

import com.ctc.wstx.stax.WstxOutputFactory;
import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkEntityIDs;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphDataStoreReader;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.layout.GraphLayoutReader;
import com.dalnono.elnero.graph.store.structure.GraphStructureReader;
import com.dalnono.elnero.serializers.graphml.GraphMLWriter;
import com.dalnono.elnero.ui.graph.imex.ElneroEntityIOStax;
import com.dalnono.elnero.ui.graph.imex.ElneroLinkIOStax;
import com.dalnono.elnero.util.NormalException;
import com.dalnono.elnero.util.Version;
import com.dalnono.elnero.util.XMLEscapeUtils;

import java.awt.Point;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javanet.staxutils.IndentingXMLStreamWriter;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class GraphStoreGraphMLWriter extends GraphMLWriter {
    private GraphID _graphID;
    private Collection<EntityID> _entityIDs;
    private XMLStreamWriter _writer;
    private GraphDataStoreReader _dataReader;
    private GraphStructureReader _structureReader;
    private GraphLayoutReader _layoutReader;
    /**
     * Set on every write call; the overloads without the flag pass true.
     */
    private boolean _withLinks = true;
    
    public void write(GraphID graphID, OutputStream os) throws IOException {
        this.write(graphID, os, null);
    }
    
    public String toString(GraphID graphID) throws IOException {
        return toString(graphID, (Collection)null);
    }

    public String toString(GraphID graphID, Collection<EntityID> entityIDs) throws IOException {
        return toString(graphID, entityIDs, true);
    }

    /**
     * Writes into memory and decodes with UTF-8, the same encoding the document is declared and
     * written in.
     */
    public String toString(GraphID graphID, Collection<EntityID> entityIDs, boolean withLinks) throws IOException {
        ByteArrayOutputStream baos= new ByteArrayOutputStream();
        write(graphID, baos, entityIDs, withLinks);
        return baos.toString(StandardCharsets.UTF_8.name());
    }

    public void write(GraphID graphID, OutputStream os, Collection<EntityID> entityIDs) throws IOException {
        write(graphID, os, entityIDs, true);
    }

    /**
     * Fields are set up before the stream opens and cleared in finally even on failure.
     * XMLStreamException and GraphStoreException are rethrown as IOException, while a failure to
     * close is only logged, so it does not replace an exception already in flight.
     */
    public void write(GraphID graphID, OutputStream os, Collection<EntityID> entityIDs, boolean withLinks) throws IOException {
        _withLinks = withLinks;
        // Reset so the finally block can tell whether a writer was opened before an error
        // occurred.
        _writer = null;
        try {
            initialize(graphID, entityIDs);
            String encoding = StandardCharsets.UTF_8.name();
            WstxOutputFactory outputFactory = new WstxOutputFactory();
            outputFactory.configureForSpeed();
            _writer = new CustomXMLStreamWriter(outputFactory.createXMLStreamWriter(os, encoding));
            // The declaration states XML version 1.1 with UTF-8 encoding.
            _writer.writeStartDocument(encoding, "1.1");
            writeGraphML();
            _writer.writeEndDocument();
        }
        catch (XMLStreamException | GraphStoreException ex) {
            throw new IOException(ex);
        }
        finally {
            if (_writer != null) {
                try {
                    _writer.close();
                    _writer = null;
                } catch (XMLStreamException ex) {
                    NormalException.logStackTrace(ex);
                }
            }
            
            uninitialize();
        }
    }
    
    private void initialize(GraphID graphID, Collection<EntityID> entities) throws GraphStoreException {
        _graphID = graphID;
        GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(graphID);
        _dataReader = graphStore.getGraphDataStore().getDataStoreReader();
        _structureReader = graphStore.getGraphStructureStore().getStructureReader();
        _layoutReader = graphStore.getGraphLayoutStore().getLayoutReader();
        
        // A null collection means every entity in the graph; an empty collection yields a graph
        // with no nodes.
        _entityIDs = entities != null ? entities : getEntities();
    }
    
    /**
     * Clears the entity list and the data and layout readers; the graph ID and structure reader
     * keep their values until the next initialize.
     */
    private void uninitialize() {
        _entityIDs = null;
        _dataReader = null;
        _layoutReader = null;
    }
    
    private void writeGraphML() throws XMLStreamException, GraphStoreException {
        _writer.writeStartElement("graphml");
        writeNamespaceAttributes();
        writeVersion();
        // Keys are written before the graph so that data elements inside nodes and edges can refer
        // to d0 through d3.
        writeKeys();
        writeGraph();
        _writer.writeEndElement();
    }

    private void writeNamespaceAttributes() throws XMLStreamException {
        _writer.writeDefaultNamespace("http://graphml.graphdrawing.org/xmlns");
        _writer.writeNamespace("mtg", "http://elnero.dalnono.com/xml/mtgx");
    }
    
    private void writeVersion() throws XMLStreamException {
        Version version = Version.getCurrent();            
        _writer.writeStartElement("VersionInfo");
        // The creator name comes from the elnero.product-name system property, falling back to
        // "Elnero".
        _writer.writeAttribute("createdBy", System.getProperty("elnero.product-name", "Elnero"));
        _writer.writeAttribute("subtitle", version.getSubtitle());
        _writer.writeAttribute("version", version.toString(false, true, false));
        _writer.writeEndElement();
    }
    
    private void writeKeys() throws XMLStreamException {        
        // The two data keys are named after the entity and link class simple names; the two
        // graphics keys carry a yfiles.type instead of an attribute name.
        writeKey(ElneroEntity.class.getSimpleName(), "node", "d0", null);
        writeKey(null, "node", "d1", "nodegraphics");
        writeKey(ElneroLink.class.getSimpleName(), "edge", "d2", null);
        writeKey(null, "edge", "d3", "edgegraphics");
    }

    private void writeKey(String attrName, String fOr, String id, String yFilesType) throws XMLStreamException {
        _writer.writeStartElement("key");
        if(attrName != null){
            _writer.writeAttribute("attr.name", attrName);
        }        
        _writer.writeAttribute("for", fOr);
        _writer.writeAttribute("id", id);
        if(yFilesType != null){
            _writer.writeAttribute("yfiles.type", yFilesType);
        }
        _writer.writeEndElement();
    }

    private void writeGraph() throws XMLStreamException, GraphStoreException {
        _writer.writeStartElement("graph");
        _writer.writeAttribute("edgedefault", "directed");
        _writer.writeAttribute("id", "G");

        // Nodes are numbered in the iteration order of the entity collection, and the map lets
        // edges refer to nodes by that number. For entities A, B, C the nodes are n0, n1, n2, and
        // a link from C to A gets source n2 and target n0.
        int id = 0;
        Map<EntityID, Integer> nodeIDs = new HashMap<>(_entityIDs.size());
        for(EntityID entityID : _entityIDs){
            writeNode(entityID, id);
            nodeIDs.put(entityID, id);
            id++;
        }
        
        if(_withLinks){
            // Edge numbering restarts at 0 because edges use their own e prefix.
            id = 0;
            // Only links running between the exported entities are requested from the structure
            // reader.
            Set<LinkID> linkIDs = getLinks();
            for(LinkID linkID : linkIDs){
                writeEdge(linkID, id, nodeIDs);
                id++;
            }
        }
    }

    private void writeNode(EntityID entityID, int id) throws XMLStreamException, GraphStoreException {
        writeStartElement("node", "n" + id);
        writeEntityData(entityID);
        writeNodeData(entityID);
        writeEndElement();
    }

    private void writeEntityData(EntityID entityID) throws XMLStreamException, GraphStoreException {
        writeStartData("d0");
        writeEntity(entityID);
        writeEndElement();
    }

    private void writeEntity(EntityID entityID) throws XMLStreamException, GraphStoreException {
        // Entity data is fetched from the data store reader at write time and serialized into the
        // open d0 element.
        ElneroEntity entity = _dataReader.getEntity(entityID);

        ElneroEntityIOStax.write(_writer, entity, _graphID);
    }

    private void writeNodeData(EntityID entityID) throws XMLStreamException, GraphStoreException {
        writeStartData("d1");        
        writeCenter(entityID);
        writeEndElement();
    }

    private void writeCenter(EntityID entityID) throws XMLStreamException, GraphStoreException {
        _writer.writeStartElement("mtg", "EntityRenderer", "http://elnero.dalnono.com/xml/mtgx");
        
        // Point holds int coordinates, so the x and y attributes are written as whole numbers with
        // a trailing .0, for example 120.0. An entity without a position gets no Position element.
        Point center = _layoutReader.getCenter(entityID);
        if (center != null) {
            _writer.writeStartElement("mtg", "Position", "http://elnero.dalnono.com/xml/mtgx");
            _writer.writeAttribute("x", Double.toString(center.getX()));
            _writer.writeAttribute("y", Double.toString(center.getY()));
            _writer.writeEndElement();
        }
        
        _writer.writeEndElement();
    }

    private void writeEdge(LinkID linkID, int id, Map<EntityID, Integer> nodeIDs) throws XMLStreamException, GraphStoreException {
        writeStartElement("edge", "e" + id);
        writeSourceTargetAttributes(linkID, nodeIDs);
        writeLinkData(linkID);
        writeEdgeData(linkID);
        writeEndElement();
    }

    private void writeSourceTargetAttributes(LinkID linkID, Map<EntityID, Integer> nodeIDs) throws GraphStoreException, XMLStreamException {
        // Endpoints come from the structure reader and are mapped through nodeIDs to the node
        // numbers assigned in writeGraph.
        LinkEntityIDs entities = _structureReader.getEntities(linkID);
        _writer.writeAttribute("source", "n" + nodeIDs.get(entities.getSourceID()));
        _writer.writeAttribute("target", "n" + nodeIDs.get(entities.getTargetID()));
    }
    
    private void writeLinkData(LinkID linkID) throws XMLStreamException, GraphStoreException {
        writeStartData("d2");
        writeLink(linkID);
        writeEndElement();
    }

    private void writeLink(LinkID linkID) throws XMLStreamException, GraphStoreException {
        ElneroLink link = _dataReader.getLink(linkID);
        ElneroLinkIOStax.write(_writer, link);
    }

    private void writeEdgeData(LinkID linkID) throws XMLStreamException, GraphStoreException {
        writeStartData("d3");
        writePath(linkID);
        writeEndElement();
    }

    /**
     * Only an empty LinkRenderer element is written; no path geometry is read from the layout
     * reader.
     */
    private void writePath(LinkID linkID) throws XMLStreamException, GraphStoreException {
        _writer.writeStartElement("mtg", "LinkRenderer", "http://elnero.dalnono.com/xml/mtgx");
        _writer.writeEndElement();
    }
    
    
    private void writeStartData(String keyId) throws XMLStreamException{
        writeStartElement("data", "key", keyId);
    }
    
    /**
     * Every element opened through these helpers gets exactly one attribute, either an id or a
     * data key.
     */
    private void writeStartElement(String name, String id)throws XMLStreamException{        
        writeStartElement(name, "id", id);
    }
    
    private void writeStartElement(String name, String attrName, String attrValue )throws XMLStreamException{
        _writer.writeStartElement(name);
        _writer.writeAttribute(attrName, attrValue);
    }
    
    private void writeEndElement() throws XMLStreamException{
        _writer.writeEndElement();
    }

    private Set<LinkID> getLinks() throws GraphStoreException {
        return _structureReader.getLinksBetween(_entityIDs);
    }

    private Set<EntityID> getEntities() throws GraphStoreException {
        return _structureReader.getEntities();
    }
    
    /**
     * Adds indentation to the Woodstox writer and escapes Unicode in all CDATA text before passing
     * it on; a null escape result is written as an empty CDATA section.
     */
    private class CustomXMLStreamWriter extends IndentingXMLStreamWriter{

        public CustomXMLStreamWriter(XMLStreamWriter delegate) {
            super(delegate);
        }
        
        @Override
        public void writeCData(String s) throws XMLStreamException {
            s = XMLEscapeUtils.escapeUnicode(s);
            super.writeCData(s != null ? s : "");
        }
        
    }
}
