/*
 * Streams a graph as GraphML for Gephi. write chooses either the selected entities or all entities
 * of the graph, and initialize takes the store's data, structure and layout readers into fields.
 * write then drives writeGraphML through an indenting Woodstox stream writer in UTF-8. The output
 * declares the label, colour, position and size keys, writes one node per entity numbered n0, n1
 * and so on, then one edge per link among those entities, pointing at the node numbers. The fields
 * are state for one write call, set by initialize and cleared in the finally block by
 * uninitialize.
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

public class GephiWriter {

    /**
     * The entities to export; the order in which they are iterated fixes the node numbering.
     */
    private Collection<EntityID> entityIDs;
    private XMLStreamWriter writer;
    private GraphDataStoreReader dataReader;
    private GraphStructureReader structureReader;
    private GraphLayoutReader layoutReader;

    public void write(GraphID graphID, OutputStream os, boolean selectionOnly) throws Exception {
        writer = null;
        try {
            // In selection mode the selected model entities are used, otherwise all entity IDs of
            // the graph; if that yields null, initialize falls back to the structure reader's
            // entity set.
            Set<EntityID> entities = selectionOnly
                                     ? GraphSelection.forGraph(graphID).getSelectedModelEntities()
                                     : GraphStoreHelper.getEntityIDs(graphID);
            initialize(graphID, entities);
            String encoding = StandardCharsets.UTF_8.name();
            WstxOutputFactory outputFactory = new WstxOutputFactory();
            outputFactory.configureForSpeed();
            XMLStreamWriter streamWriter = outputFactory.createXMLStreamWriter(os, encoding);
            // Wrapping the Woodstox writer adds line breaks and indentation to the output.
            writer = new IndentingXMLStreamWriter(streamWriter);
            writer.writeStartDocument(encoding, "1.0");

            writeGraphML();

            writer.writeEndDocument();
        } finally {
            // writer is still null if the failure came before it was created. Closing an
            // XMLStreamWriter does not close os, which belongs to the caller.
            if (writer != null) {
                try {
                    writer.close();
                    writer = null;
                } catch (XMLStreamException ex) {
                    // A close failure is logged, not thrown, so it cannot replace an exception
                    // from the try block and uninitialize still runs.
                    NormalException.logStackTrace(ex);
                }
            }
            uninitialize();
        }
    }

    private void initialize(GraphID graphID, Collection<EntityID> entities) throws GraphStoreException {
        GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(graphID);
        this.dataReader = graphStore.getGraphDataStore().getDataStoreReader();
        this.structureReader = graphStore.getGraphStructureStore().getStructureReader();
        this.layoutReader = graphStore.getGraphLayoutStore().getLayoutReader();
        entityIDs = entities != null ? entities : getEntities();
    }

    private void uninitialize() {
        this.entityIDs = null;
        this.dataReader = null;
        this.layoutReader = null;
    }

    private void writeGraphML() throws Exception {
        //<graphml ...>
        writer.writeStartElement("graphml");
            // The namespace has to come straight after the start tag, before any child. Keys come
            // before the graph so that the data elements can refer to them.
            writeNamespaceAttributes();
            writeVersion();
            writeKeys();
            writeGraph();
        writer.writeEndElement(); //graphml
    }

    private void writeNamespaceAttributes() throws XMLStreamException {
        writer.writeDefaultNamespace("http://graphml.graphdrawing.org/xmlns");
    }

    private void writeVersion() throws XMLStreamException {
        Version version = Version.getCurrent();
        // Goes out as an XML comment, so importers ignore it.
        writer.writeComment("Created by " + version.toString(true, true, true));
    }
    private static final String LABEL_KEY = "label";
    private static final String R_KEY = "r";
    private static final String G_KEY = "g";
    private static final String B_KEY = "b";
    private static final String X_KEY = "x";
    private static final String Y_KEY = "y";
    private static final String SIZE_KEY = "size";

    private void writeKeys() throws XMLStreamException {
        // The ids here must match the keys that writeNodeData passes to writeData. Colour channels
        // are declared as int, and position and size as float.
        writeKey(LABEL_KEY, "node", "label", "string");
        writeKey(R_KEY, "node", R_KEY, "int");
        writeKey(G_KEY, "node", G_KEY, "int");
        writeKey(B_KEY, "node", B_KEY, "int");

        writeKey(X_KEY, "node", X_KEY, "float");
        writeKey(Y_KEY, "node", Y_KEY, "float");
        writeKey(SIZE_KEY, "node", SIZE_KEY, "float");
    }

    /**
     * attrName and yFilesType are optional, and null leaves that attribute out; fOr becomes the
     * GraphML for attribute.
     */
    private void writeKey(String attrName, String fOr, String id, String yFilesType) throws XMLStreamException {
        //<key attr.name="label" for="node" id="label" yfiles.type="string" />
        writer.writeStartElement("key");
            if (attrName != null)
                writer.writeAttribute("attr.name", attrName);
            writer.writeAttribute("for", fOr);
            writer.writeAttribute("id", id);
            if (yFilesType != null)
                writer.writeAttribute("yfiles.type", yFilesType);
        writer.writeEndElement();
    }

    private void writeGraph() throws XMLStreamException, GraphStoreException {
        //<graph edgedefault="directed">
        writer.writeStartElement("graph");

        writer.writeAttribute("edgedefault", "directed");

        //all the entities
        int id = 0;
        // Records each entity's number so that edges can name their endpoints; for example, the
        // third entity iterated becomes n2.
        Map<EntityID, Integer> nodeIDs = new HashMap<>(entityIDs.size());
        for (EntityID entityID : entityIDs) {
            writeNode(entityID, id);
            nodeIDs.put(entityID, id);
            id++;
        }

        // Edges are numbered from zero on their own, as e0, e1 and so on.
        id = 0;
        // Links come from structureReader.getLinksBetween over the same entity set that produced
        // the nodes.
        Set<LinkID> linkIDs = getLinks();
        for (LinkID linkID : linkIDs) {
            writeEdge(linkID, id, nodeIDs);
            id++;
        }
    }

    private void writeNode(EntityID entityID, int id) throws XMLStreamException, GraphStoreException {
        //<node id="n0">
        writeStartElement("node", "n" + id);
        writeNodeData(entityID);
        writeEndElement();
    }

    private void writeNodeData(EntityID entityID) throws XMLStreamException, GraphStoreException {
        //<node id="n0">
        //  <data key="label">Document</data>
        //  <data key="size">40</data>
        //  <data key="r">53</data>
        //  <data key="g">134</data>
        //  <data key="b">132</data>
        //  <data key="x">10.0</data>
        //  <data key="y">-20.0</data>
        //</node>
        ElneroEntity entity = dataReader.getEntity(entityID);

        writeData(LABEL_KEY, entity.getDisplayString());
        // Every node gets the same fixed size, 40.
        writeData(SIZE_KEY, "40");
        // The colour depends only on the entity's type name, so all entities of one type share
        // their r, g and b values.
        Color color = EntityColorFactory.getDefault().getTypeColor(entity.getTypeName());
        writeData(R_KEY, Integer.toString(color.getRed()));
        writeData(G_KEY, Integer.toString(color.getGreen()));
        writeData(B_KEY, Integer.toString(color.getBlue()));

        Point center = layoutReader.getCenter(entityID);
        writeData(X_KEY, Double.toString(center.getX()));
        // Y is negated, which flips the vertical axis: a centre at (10, 20) is written as x 10.0
        // and y -20.0.
        writeData(Y_KEY, Double.toString(-center.getY()));
    }

    private void writeData(String key, String value) throws XMLStreamException {
        //  <data key="label">Document</data>
        writer.writeStartElement("data");
            writer.writeAttribute("key", key);
            // writeCharacters escapes markup characters in the value, so labels containing < or &
            // stay well-formed.
            writer.writeCharacters(value);
        writer.writeEndElement(); //data
    }

    private void writeEdge(LinkID linkID, int id, Map<EntityID, Integer> nodeIDs) throws XMLStreamException, GraphStoreException {
        //       <edge id="e12" source="n1" target="n2">
        writeStartElement("edge", "e" + id);
        writeSourceTargetAttributes(linkID, nodeIDs);
        writeEndElement(); //edge
    }

    private void writeSourceTargetAttributes(LinkID linkID, Map<EntityID, Integer> nodeIDs) throws GraphStoreException,
                                                                                                   XMLStreamException {
        LinkEntityIDs entities = structureReader.getEntities(linkID);
        //            source="n1" target="n2" 
        writer.writeAttribute("source", "n" + nodeIDs.get(entities.getSourceID()));
        writer.writeAttribute("target", "n" + nodeIDs.get(entities.getTargetID()));
    }

    private void writeStartElement(String name, String id) throws XMLStreamException {
        writeStartElement(name, "id", id);
    }

    /**
     * The attribute has to be written right after the start tag, before any child or text.
     */
    private void writeStartElement(String name, String attrName, String attrValue) throws XMLStreamException {
        writer.writeStartElement(name);
        writer.writeAttribute(attrName, attrValue);
    }

    private void writeEndElement() throws XMLStreamException {
        writer.writeEndElement();
    }
    
    private Set<LinkID> getLinks() throws GraphStoreException{
        return structureReader.getLinksBetween(entityIDs);
    }
    
    private Set<EntityID> getEntities() throws GraphStoreException{
        // Called only when initialize receives a null entity set; it yields every entity in the
        // structure store.
        return structureReader.getEntities();
    }    
}
