/*
 * Loads a graph XML document into the GraphStore for one graph ID. read brackets the work in
 * beginUpdate/endUpdate, opens a Woodstox reader, and walks the first graph element. Node children
 * become entities through a shared StaxEntityReader, and edge children become links through
 * StaxLinkReader. Both are buffered and written in batches of up to BATCH_SIZE. Before each edge
 * the pending entities are flushed, which fills the map from node IDs to entity IDs that
 * flushLinks uses to resolve link endpoints. Every entity flush also writes layout centers and the
 * pinned flags the entity reader has collected.
 */
package com.dalnono.elnero.ui.graph.imex;

import com.ctc.wstx.stax.WstxInputFactory;
import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkEntityIDs;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.entity.api.EntityFactory;
import com.dalnono.elnero.entity.api.LinkFactory;
import com.dalnono.elnero.entity.api.ElneroLinkSpec;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.layout.GraphLayoutWriter;
import com.dalnono.elnero.graph.store.structure.GraphStructureWriter;
import com.dalnono.elnero.graph.wrapper.GraphStoreWriter;
import com.dalnono.elnero.graph.wrapper.GraphWrapper;
import com.dalnono.elnero.util.NormalException;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.openide.util.Exceptions;

import dalrarel.A.A.Y;

public class StaxGraphReader {
    private static final Logger LOG = Logger.getLogger(StaxGraphReader.class.getName());

    /**
     * Largest number of buffered nodes or edges held before a write; reaching it triggers an
     * immediate flush.
     */
    private static final int BATCH_SIZE = 10_000;

    private final GraphID _graphID;
    private final EntityFactory _entityFactory;

    /**
     * Filled only when entities are flushed, so a link can be resolved only if its endpoint nodes
     * were flushed before flushLinks runs.
     */
    private final Map<String, EntityID> _nodeEntityMap = new HashMap<>();
    private final List<EntityNode> _entityBatch = new ArrayList<>();
    private final List<StaxGraphReader.LinkEdge> _linkBatch = new ArrayList<>();

    private GraphStore _graphStore;
    private GraphLayoutWriter _layoutWriter;
    private XMLStreamReader _staxReader;
    private StaxEntityReader _entityReader;
    /**
     * Set up in read on the same stream reader as _entityReader, so both advance a single shared
     * cursor.
     */
    private StaxLinkReader _linkReader;

    public StaxGraphReader(GraphID graphID, EntityFactory entityFactory) {
        _graphID = graphID;
        _entityFactory = entityFactory;
        
        try {
            _graphStore = GraphStoreRegistry.getDefault().forGraphID(_graphID);
            _layoutWriter = _graphStore.getGraphLayoutStore().getLayoutWriter();
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    /**
     * Reads the whole stream into the store. The update opened here is closed in finally, even
     * when parsing fails. Stream errors are rethrown as IOException.
     */
    public void read(InputStream is) throws IOException {
        try {
            _graphStore.beginUpdate();

            XMLInputFactory inputFactory = new WstxInputFactory();

            // Disable DTDs and external entities
            inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            inputFactory.setProperty("javax.xml.stream.isSupportingExternalEntities", false);

            _staxReader = inputFactory.createXMLStreamReader(is);

            _entityReader = new StaxEntityReader(_staxReader, _entityFactory);
            _linkReader = new StaxLinkReader(_staxReader);

            // If there is no graph element, nothing is added and the update simply opens and
            // closes.
            if (StaxHelper.skipToElement(_staxReader, "graph")) {
                readGraph();
            }

        } catch (XMLStreamException ex) {
            throw new IOException(ex);
        } finally {
            _graphStore.endUpdate();
        }
    }

    /**
     * Walks the children of graph until its end tag. Entities are flushed before links at the end,
     * so nodes that appear after the last edge are mapped before any link needs them.
     */
    private void readGraph() throws XMLStreamException, IOException {
        do {
            _staxReader.next();
            if (_staxReader.isStartElement()) {
                readGraphChild();
            }
        } while (!StaxHelper.isEndElement(_staxReader, "graph"));
        
        flushEntities();
        flushLinks();
    }

    private void readGraphChild() throws XMLStreamException, IOException {
        String name = _staxReader.getLocalName();
        // Only node and edge are handled; other start elements are ignored and the walk continues
        // inside them.
        switch (name) {
            case "node": {
                EntityNode entityNode = readNode();
                handleEntityNode(entityNode);
                break;
            }
            case "edge": {
                // Flushing before each edge puts every earlier node into _nodeEntityMap. A node
                // placed after an edge is mapped only if no link flush happens before that node is
                // flushed.
                flushEntities();
                LinkEdge linkEdge = readEdge();
                handleLinkEdge(linkEdge);
                break;
            }
        }
    }

    private void handleEntityNode(EntityNode entityNode) {
        _entityBatch.add(entityNode);
        if(_entityBatch.size() >= BATCH_SIZE){
            flushEntities();
        }
    }
    
    /**
     * Writes buffered entities, their centers and any pinned states, and records each node ID to
     * entity ID mapping. Nothing happens when the buffer is empty.
     */
    private void flushEntities(){
        if(!_entityBatch.isEmpty()){
            
            List<ElneroEntity> entities = new ArrayList<>(_entityBatch.size());
            Map<EntityID, Point> centers = new HashMap<>(_entityBatch.size());
            for (EntityNode entityNode : _entityBatch) {
                ElneroEntity entity = entityNode.getEntity();
                EntityID entityID = entity.getID();
                entities.add(entity);

                Point2D.Double center = entityNode.getCenter();
                // The casts truncate toward zero: a center of (12.7, -3.9) is stored as (12, -3).
                centers.put(entityID, new Point((int)center.x, (int)center.y));

                _nodeEntityMap.put(entityNode.getNodeID(), entityID);
            }
            
            GraphStoreWriter.addEntities(_graphID, entities);
            
            try {
                // A layout write failure is only printed; the entities stay added and the batch is
                // still cleared.
                _layoutWriter.setCenters(centers);
            } catch (GraphStoreException ex) {
                Exceptions.printStackTrace(ex);
            }

            // Apply pinned states if any
            applyPinnedStates();

            _entityBatch.clear();
        }
    }
    
    /**
     * Pairs each entity with the result of wrapper.node for its ID. A repeated entity in the input
     * keeps a single entry.
     */
    public static Map<ElneroEntity, Y> getNodes(GraphWrapper wrapper, Collection<ElneroEntity> entities) {
        Map<ElneroEntity, Y> map = new HashMap<>(entities.size());
        for (ElneroEntity entity : entities) {
            map.put(entity, wrapper.node(entity.getID()));
        }
        return map;
    }

    private void handleLinkEdge(LinkEdge linkEdge) {
        _linkBatch.add(linkEdge);
        if (_linkBatch.size() >= BATCH_SIZE) {
            flushLinks();
        }
    }
    
    /**
     * Resolves each buffered edge's source and target node IDs to entity IDs and writes the links
     * that resolve. An edge with either endpoint unmapped is logged and dropped rather than
     * failing the load.
     */
    private void flushLinks() {
        if(!_linkBatch.isEmpty()){
            
            Map<ElneroLink, LinkEntityIDs> links = new HashMap<>(_linkBatch.size());
            for (LinkEdge linkEdge : _linkBatch) {
                ElneroLink link = linkEdge.getLink();
                String edgeID = linkEdge.getEdgeID();

                String sourceNodeID = linkEdge.getSourceNodeID();
                EntityID sourceID = _nodeEntityMap.get(sourceNodeID);
                if (sourceID == null) {
                    LOG.log(Level.SEVERE, "No source ({0}) for link: {1}/{2}", new Object[]{sourceNodeID, edgeID, link.getID()});
                    continue;
                }

                String targetNodeID = linkEdge.getTargetNodeID();
                EntityID targetID = _nodeEntityMap.get(targetNodeID);
                if (targetID == null) {
                    LOG.log(Level.SEVERE, "No target ({0}) for link: {1}/{2}", new Object[]{targetNodeID, edgeID, link.getID()});
                    continue;
                }

                links.put(link, new LinkEntityIDs(sourceID, targetID));
            }
            GraphStoreWriter.addLinks(_graphID, links);
            _linkBatch.clear();
        }
    }

    /**
     * Collects the node's entity and renderer center until the node end tag. A repeated
     * ElneroEntity or EntityRenderer child replaces the earlier one.
     */
    private EntityNode readNode() throws XMLStreamException, IOException {
        String nodeID = StaxHelper.getRequiredAttribute(_staxReader, "id");

        ElneroEntity entity = null;
        Point2D.Double center = null;

        do {
            int event = _staxReader.next();
            if (event == XMLStreamConstants.START_ELEMENT) {
                String name = _staxReader.getLocalName();
                switch (name) {
                    case "ElneroEntity":
                        entity = _entityReader.readEntity();
                        break;
                    case "EntityRenderer":
                        center = _entityReader.readEntityRenderer();
                        break;
                }
            }
        } while (!StaxHelper.isEndElement(_staxReader, "node"));

        return new EntityNode(nodeID, entity, center);
    }


    private StaxGraphReader.LinkEdge readEdge() throws IOException, XMLStreamException {
        // All three attributes are required and are read while the reader is still on the edge
        // start tag.
        String edgeID = StaxHelper.getRequiredAttribute(_staxReader, "id");
        String sourceNodeID = StaxHelper.getRequiredAttribute(_staxReader, "source");
        String targetNodeID = StaxHelper.getRequiredAttribute(_staxReader, "target");

        ElneroLink link = null;

        do {
            _staxReader.next();
            if (StaxHelper.isStartElement(_staxReader, "ElneroLink")) {
                link = _linkReader.readLink();
            }
        } while (!StaxHelper.isEndElement(_staxReader, "edge"));
                

        // An edge without a ElneroLink still becomes a manual link, so the connection is kept.
        if(link == null){
            link = LinkFactory.getDefault().createInstance(ElneroLinkSpec.getManualSpec(), false);
        }
        return new LinkEdge(edgeID, sourceNodeID, targetNodeID, link);
    }

    /**
     * Passes the collected pinned flags to the graph's structure writer, then clears them so the
     * next flush only sees newly read entities. The flags are cleared even when the write fails,
     * and the failure is only logged.
     */
    private void applyPinnedStates() {
        if (_entityReader != null) {
            Map<EntityID, Boolean> pinnedStates = _entityReader.getPinnedStates();
            if (!pinnedStates.isEmpty()) {
                try {
                    GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(_graphID);
                    GraphStructureWriter structureWriter = graphStore.getGraphStructureStore().getStructureWriter();
                    structureWriter.setPinned(pinnedStates);
                    LOG.log(Level.FINE, "Applied pinned states for {0} entities", pinnedStates.size());
                } catch (Exception ex) {
                    LOG.log(Level.WARNING, "Failed to apply pinned states: {0}", ex.getMessage());
                    NormalException.logStackTrace(ex);
                }
                _entityReader.clearPinnedStates();
            }
        }
    }

    /**
     * Holds one parsed node until its batch is flushed: the document's node ID, the entity and its
     * center.
     */
    private static class EntityNode {

        private final String _nodeID;
        private final ElneroEntity _entity;
        private final Point2D.Double _center;

        public EntityNode(String nodeID, ElneroEntity entity, Point2D.Double center) {
            _nodeID = nodeID;
            _entity = entity;
            _center = center;
        }

        public String getNodeID() {
            return _nodeID;
        }

        public ElneroEntity getEntity() {
            return _entity;
        }

        public Point2D.Double getCenter() {
            return _center;
        }
    }

    /**
     * Holds one parsed edge until its batch is flushed, keeping the endpoint node IDs as document
     * strings until flushLinks resolves them.
     */
    private static class LinkEdge {

        private final String _edgeID;
        private final String _sourceNodeID;
        private final String _targetNodeID;
        private final ElneroLink _link;

        public LinkEdge(String edgeID, String sourceNodeID, String targetNodeID, ElneroLink link) {
            _edgeID = edgeID;
            _sourceNodeID = sourceNodeID;
            _targetNodeID = targetNodeID;
            _link = link;
        }

        public String getEdgeID() {
            return _edgeID;
        }

        public String getSourceNodeID() {
            return _sourceNodeID;
        }

        public String getTargetNodeID() {
            return _targetNodeID;
        }

        public ElneroLink getLink() {
            return _link;
        }
    }
}
