/*
 * Exports a graph's entities and the links between them as GraphML with yFiles extensions, so that
 * yEd can open the file. write picks either the selected entities or every entity. It passes them
 * to initialize, which stores them in fields along with the store's data, structure and layout
 * readers. It then writes the document through nested helpers that all use the shared writer
 * field. The finally block closes the writer and clears the fields. Nodes are numbered n0, n1 and
 * so on, and edges refer to them through a map built while the nodes are written. Every helper
 * relies on fields that only write sets, so calls on one instance must not overlap.
 */
package com.dalnono.elnero.ui.graph.imex;

import com.ctc.wstx.stax.WstxOutputFactory;
import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkEntityIDs;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.graph.selection.GraphSelection;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphDataStoreReader;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.layout.GraphLayoutReader;
import com.dalnono.elnero.graph.store.structure.GraphStructureReader;
import com.dalnono.elnero.graph.wrapper.GraphStoreHelper;
import com.dalnono.elnero.ui.graph.EntityColorFactory;
import com.dalnono.elnero.util.ColorUtilities;
import com.dalnono.elnero.util.NormalException;
import com.dalnono.elnero.util.Version;
import com.sun.xml.txw2.output.IndentingXMLStreamWriter;

import java.awt.Color;
import java.awt.Point;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class YEdWriter {
    /**
     * Entities to export; cleared when write finishes.
     */
    private Collection<EntityID> entityIDs;
    private XMLStreamWriter writer;
    private GraphDataStoreReader dataReader;
    private GraphStructureReader structureReader;
    private GraphLayoutReader layoutReader;

    public void write(GraphID graphID, OutputStream os, boolean selectionOnly) throws Exception {
        // Reset first so the finally block closes only a writer created by this call.
        writer = null;
        try {
            // If the selection returns null, initialize falls back to every entity held in the
            // structure store.
            Set<EntityID> entities = selectionOnly ? GraphSelection.forGraph(graphID).getSelectedModelEntities() : GraphStoreHelper.getEntityIDs(graphID);
            initialize(graphID, entities);
            String encoding = StandardCharsets.UTF_8.name();
            WstxOutputFactory outputFactory = new WstxOutputFactory();
            outputFactory.configureForSpeed();
            XMLStreamWriter streamWriter = outputFactory.createXMLStreamWriter(os, encoding);
            // Wrapped so the output has line breaks and indentation.
            writer = new IndentingXMLStreamWriter(streamWriter);
            writer.writeStartDocument(encoding, "1.0");
            writeGraphML();
            writer.writeEndDocument();
        } finally {
            if (writer != null) {
                // A close failure is only logged, so uninitialize still runs and any exception
                // from the writing itself still reaches the caller.
                try {
                    writer.close();
                    writer = null;
                } catch (XMLStreamException ex) {
                    NormalException.logStackTrace(ex);
                }
            }
            uninitialize();
        }
    }
    
    /**
     * Must run before any write helper; the readers come from the GraphStore registered for
     * graphID.
     */
    private void initialize(GraphID graphID, Collection<EntityID> entities) throws GraphStoreException {
        GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(graphID);

        dataReader = graphStore.getGraphDataStore().getDataStoreReader();
        structureReader = graphStore.getGraphStructureStore().getStructureReader();
        layoutReader = graphStore.getGraphLayoutStore().getLayoutReader();

        entityIDs = entities != null ? entities : getEntities();
    }
    
    private void uninitialize() {
        entityIDs = null;
        dataReader = null;
        layoutReader = null;
    }
    
    /**
     * Namespaces and schemaLocation must be written right after the graphml start tag, because
     * StAX allows attributes only while a start tag is still open, before the comment or keys.
     */
    private void writeGraphML() throws Exception{
        writer.writeStartElement("graphml");
        writeNamespaceAttributes();
        writeVersion();
        writeKeys();
        writeGraph();
        writer.writeEndElement();
    }
    
    private void writeNamespaceAttributes() throws XMLStreamException {
        writer.writeDefaultNamespace("http://graphml.graphdrawing.org/xmlns");
        writer.writeNamespace("xsi", "http://www.w3.org/2001/XMLSchema-instance");
        writer.writeNamespace("y", "http://www.yworks.com/xml/graphml");
        writer.writeNamespace("yed", "http://www.yworks.com/xml/yed/3");
        // The xsi:schemaLocation pairs the GraphML namespace with the yFiles schema location.
        writer.writeAttribute(
            "http://www.w3.org/2001/XMLSchema-instance",
            "schemaLocation",
            "http://graphml.graphdrawing.org/xmlns http://www.yworks.com/xml/schema/graphml/1.1/ygraphml.xsd");
    }
    
    private void writeVersion() throws XMLStreamException {
        Version version = Version.getCurrent();
        writer.writeComment("Created by " + version.toString(true, true, true));
    }
    
    private void writeKeys() throws XMLStreamException {
        writeKey(null, "node", "d1", "nodegraphics");
        writeKey(null, "edge", "d3", "edgegraphics");
    }
    
    /**
     * A null attrName or yFilesType leaves that attribute out; e.g. writeKey(null, "node", "d1",
     * "nodegraphics") gives a key with for="node", id="d1" and yfiles.type="nodegraphics".
     */
    private void writeKey(String attrName, String fOr, String id, String yFilesType) throws XMLStreamException {
        writer.writeStartElement("key");
        if (attrName != null) {
            writer.writeAttribute("attr.name", attrName);
        }
        writer.writeAttribute("for", fOr);
        writer.writeAttribute("id", id);
        if (yFilesType != null) {
            writer.writeAttribute("yfiles.type", yFilesType);
        }
        writer.writeEndElement();
    }
    
    private void writeGraph() throws XMLStreamException, GraphStoreException {
        writer.writeStartElement("graph");
        writer.writeAttribute("edgedefault", "directed");
        writer.writeAttribute("id", "G");
        // Nodes get sequential ids, which the edges refer to
        int id = 0;
        // Maps each entity to its node index so edges can refer to nodes by index.
        Map<EntityID, Integer> nodeIDs = new HashMap<>(entityIDs.size());
        for (EntityID entityID : entityIDs) {
            // The id is recorded after the node is written; e.g. the third entity gets 2 and
            // becomes node "n2".
            writeNode(entityID, id);
            nodeIDs.put(entityID, id);
            id++;
        }
        // Edge numbering restarts at 0; the "e" prefix keeps edge ids apart from the "n" node ids.
        id = 0;
        // Only links between the exported entities are requested.
        Set<LinkID> linkIDs = getLinks();
        for (LinkID linkID : linkIDs) {
            writeEdge(linkID, id, nodeIDs);
            id++;
        }
    }
    
    private void writeNode(EntityID entityID, int id) throws XMLStreamException, GraphStoreException {
        writeStartElement("node", "n" + id);
        writeNodeData(entityID);
        writeEndElement();
    }
    
    /**
     * Node graphics sit under a data element keyed d1, matching the node key declared in
     * writeKeys. Inside y:ShapeNode come geometry, fill, label and shape, in that order.
     */
    private void writeNodeData(EntityID entityID) throws XMLStreamException, GraphStoreException {
        writeStartData("d1");
        writer.writeStartElement("y:ShapeNode");
        ElneroEntity entity = dataReader.getEntity(entityID);
        writeGeometry(entityID);
        writeColor(entity);
        writeLabel(entity);
        writeShape();
        writer.writeEndElement();
        writeEndElement();
    }
    
    private void writeGeometry(EntityID entityID) throws XMLStreamException, GraphStoreException {
        writer.writeStartElement("y:Geometry");
        Point center = layoutReader.getCenter(entityID);
        // Every node is a fixed 60 by 60. The layout center is written as it is, so a Point at
        // (120, 80) gives x="120.0" and y="80.0".
        writer.writeAttribute("height", "60");
        writer.writeAttribute("width", "60");
        writer.writeAttribute("x", Double.toString(center.getX()));
        writer.writeAttribute("y", Double.toString(center.getY()));
        writer.writeEndElement();
    }
    
    private void writeColor(ElneroEntity entity) throws XMLStreamException {
        // Fill color depends only on the entity's type name, so all entities of one type share a
        // color.
        Color typeColor = EntityColorFactory.getDefault().getTypeColor(entity.getTypeName());
        writer.writeStartElement("y:Fill");
        writer.writeAttribute("color", ColorUtilities.encode(typeColor).toUpperCase());
        writer.writeAttribute("transparent", "false");
        writer.writeEndElement();
    }
    
    private void writeLabel(ElneroEntity entity) throws XMLStreamException, GraphStoreException {
        writer.writeStartElement("y:NodeLabel");
        // writeCharacters escapes markup characters in the display string.
        writer.writeCharacters(entity.getDisplayString());
        writer.writeEndElement();
    }
    
    private void writeShape() throws XMLStreamException {
        writer.writeStartElement("y:Shape");
        // Every exported node is drawn as an ellipse.
        writer.writeAttribute("type", "ellipse");
        writeEndElement();
    }
    
    private void writeEdge(LinkID linkID, int id, Map<EntityID, Integer> nodeIDs) throws XMLStreamException, GraphStoreException {
        writeStartElement("edge", "e" + id);
        writeSourceTargetAttributes(linkID, nodeIDs);
        writeEndElement();
    }
    
    private void writeSourceTargetAttributes(LinkID linkID, Map<EntityID, Integer> nodeIDs) throws GraphStoreException, XMLStreamException {
        LinkEntityIDs entities = structureReader.getEntities(linkID);
        // Endpoints are written as "n" plus the index recorded in writeGraph, so they point at the
        // matching node ids.
        writer.writeAttribute("source", "n" + nodeIDs.get(entities.getSourceID()));
        writer.writeAttribute("target", "n" + nodeIDs.get(entities.getTargetID()));
    }
    
    private void writeStartData(String keyId) throws XMLStreamException{
        writeStartElement("data", "key", keyId);
    }
    
    private void writeStartElement(String name, String id) throws XMLStreamException{
        writeStartElement(name, "id", id);
    }

    /**
     * Writes the start tag together with its one attribute while the tag is still open to take it.
     */
    private void writeStartElement(String name, String attrName, String attrValue) throws XMLStreamException{
        writer.writeStartElement(name);
        writer.writeAttribute(attrName, attrValue);
    }

    private void writeEndElement() throws XMLStreamException{
        writer.writeEndElement();
    }
    
    private Set<LinkID> getLinks() throws GraphStoreException{
        // The structure reader returns the links whose endpoints are among the entities being
        // exported.
        return structureReader.getLinksBetween(entityIDs);
    }

    private Set<EntityID> getEntities() throws GraphStoreException{
        return structureReader.getEntities();
    }
}
