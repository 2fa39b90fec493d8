/*
 * Applies each graph change as one update bracket on the GraphStore that GraphStoreRegistry finds
 * for the GraphID: beginUpdate, then writes to the layout, structure and data stores, then
 * endUpdate(null) in a finally block. The single-item methods wrap their argument and delegate to
 * the batch methods. Removal is routed through remove, so the removed entities and their reported
 * links leave all three stores together. A GraphStoreException is only printed through
 * Exceptions.printStackTrace, so callers get no failure signal and partial writes may remain.
 */
package com.dalnono.elnero.graph.wrapper;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkEntityIDs;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphDataStoreWriter;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.layout.GraphLayoutWriter;
import com.dalnono.elnero.graph.store.structure.GraphStructureReader;
import com.dalnono.elnero.graph.store.structure.GraphStructureWriter;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.util.Exceptions;

/**
 * Helper class to help with the complexity of updating several structures of the
 * graph wrapper.
 */
public class GraphStoreWriter {
    /**
     * Item listings are built only when FINEST is enabled, so the loops cost nothing at the usual
     * levels.
     */
    private static final Logger LOG = Logger.getLogger(GraphStoreWriter.class.getName());

    public static void addEntity(GraphID graphID, ElneroEntity entity) {
        addEntities(graphID, Collections.singleton(entity));
    }
    
    public static void addEntities(GraphID graphID, Collection<ElneroEntity> entities) {
        if(LOG.isLoggable(Level.FINEST)) {
            LOG.log(Level.FINEST, "Adding Entities to {0}:", graphID);
            for(ElneroEntity entity : entities) {
                LOG.finest(entity.toString());
            }
        }
        // Kept outside the try so the finally block can tell whether forGraphID succeeded;
        // endUpdate runs only if a store was found.
        GraphStore graphStore = null;
        try {
            graphStore = GraphStoreRegistry.getDefault().forGraphID(graphID);
            graphStore.beginUpdate();
            
            // The three writers come from the same store, so their changes fall inside the one
            // beginUpdate/endUpdate bracket.
            GraphLayoutWriter lw = graphStore.getGraphLayoutStore().getLayoutWriter();
            GraphStructureWriter sw = graphStore.getGraphStructureStore().getStructureWriter();
            GraphDataStoreWriter dw = graphStore.getGraphDataStore().getDataStoreWriter();
            
            // A set collapses duplicate IDs for the layout and structure writers, but putEntities
            // still receives the original collection: two entities sharing ID e1 give one e1 to lw
            // and sw and both objects to dw.
            Set<EntityID> entityIDs = new HashSet<EntityID>();
            for(ElneroEntity entity : entities){
                entityIDs.add(entity.getID());
            }
            
            // The layout and structure stores receive the IDs before the data store receives the
            // entity objects.
            lw.addEntities(entityIDs);
            sw.add(entityIDs);
            dw.putEntities(entities);
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }finally{
            if(graphStore != null){
                graphStore.endUpdate(null);
            }
        }
    }

    /**
     * Prepares the structure store of a new graph that is filled from the cloud (the store starts
     * its cached entity count at 0).
     */
    public static void initForCloud(GraphID graphID) {
        // Unlike the other writers, this call has no beginUpdate/endUpdate bracket.
        try {
            GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(graphID);
            graphStore.getGraphStructureStore().getStructureWriter().initForCloud();
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    /**
     * Writes the new data of an entity already in the graph, in one update bracket.
     */
    public static void updateEntity(GraphID graphID, ElneroEntity entity) {
        GraphStore graphStore = null;
        try {
            graphStore = GraphStoreRegistry.getDefault().forGraphID(graphID);
            graphStore.beginUpdate();
            // Only the data store is written; layout and structure are untouched, so the entity
            // must already be in the graph.
            graphStore.getGraphDataStore().getDataStoreWriter().updateEntity(entity);
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        } finally {
            if (graphStore != null) {
                graphStore.endUpdate(null);
            }
        }
    }

    public static void addLink(GraphID graphID, ElneroLink link, LinkEntityIDs linkEntities) {
        addLinks(graphID, Collections.singletonMap(link, linkEntities));
    }

    public static void addLinks(GraphID graphID, Map<ElneroLink , LinkEntityIDs> linkMap) {
        if(LOG.isLoggable(Level.FINEST)) {
            LOG.log(Level.FINEST, "Adding Links to {0}:", graphID);
            for(Map.Entry<ElneroLink , LinkEntityIDs> entry : linkMap.entrySet()) {
                ElneroLink link = entry.getKey();
                LinkEntityIDs rec = entry.getValue();
                LOG.log(Level.FINEST, "{0}: {1}->{2}", new Object[]{link.getID(), rec.getSourceID(), rec.getTargetID()});
            }
        }
        GraphStore graphStore = null;
        try {
            graphStore = GraphStoreRegistry.getDefault().forGraphID(graphID);
            graphStore.beginUpdate();
            
            GraphLayoutWriter lw = graphStore.getGraphLayoutStore().getLayoutWriter();
            GraphStructureWriter sw = graphStore.getGraphStructureStore().getStructureWriter();
            GraphDataStoreWriter dw = graphStore.getGraphDataStore().getDataStoreWriter();
            
            // Keyed by LinkID, so ElneroLinks that share an ID collapse to whichever entry is
            // iterated last, while putLinks still receives every ElneroLink key.
            Map<LinkID, LinkEntityIDs> sources = new HashMap<LinkID, LinkEntityIDs>();
            for(Map.Entry<ElneroLink , LinkEntityIDs> entry : linkMap.entrySet()){
                ElneroLink link = entry.getKey();
                LinkEntityIDs linkEntityIDs = entry.getValue();
                sources.put(link.getID(), linkEntityIDs);
            }
            
            // The layout gets the link IDs, the structure gets each ID with its source and target
            // entity IDs, and the data store gets the link objects.
            lw.addLinks(sources.keySet());
            sw.connect(sources);
            dw.putLinks(linkMap.keySet());
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }finally{
            if(graphStore != null){
                graphStore.endUpdate(null);
            }
        }
    }

    public static void removeEntities(GraphID graphID, Collection<EntityID> entities) {
        // Passing an empty link set makes remove drop only the entities and whatever links the
        // structure writer reports for them.
        remove(graphID, entities, Collections.EMPTY_SET);
    }

    public static void removeLinks(GraphID graphID, Collection<LinkID> links) {
        remove(graphID, Collections.EMPTY_SET, links);
    }

    public static void remove(GraphID graphID, Collection<EntityID> entities, Collection<LinkID> links) {
        // The isEmpty checks stop a one-sided call from logging an empty header.
        if(LOG.isLoggable(Level.FINEST) && !entities.isEmpty()) {
            LOG.log(Level.FINEST, "Removing Entities from {0}:", graphID);
            for(EntityID entity : entities) {
                LOG.finest(entity.toString());
            }
        }
        if(LOG.isLoggable(Level.FINEST) && !links.isEmpty()) {
            LOG.log(Level.FINEST, "Removing Links from {0}:", graphID);
            for(LinkID link : links) {
                LOG.finest(link.toString());
            }
        }
        GraphStore graphStore = null;
        try {
            graphStore = GraphStoreRegistry.getDefault().forGraphID(graphID);
            graphStore.beginUpdate();
            
            GraphStructureWriter sw = graphStore.getGraphStructureStore().getStructureWriter();
            GraphDataStoreWriter dw = graphStore.getGraphDataStore().getDataStoreWriter();
            GraphLayoutWriter lw = graphStore.getGraphLayoutStore().getLayoutWriter();
            
            // Explicit links leave the structure first. removeEntities then returns the link IDs
            // it reports removed along with the entities, and the explicit ones are added to that
            // set. Example: removing entity E with links L1 and L2, plus explicit link L3, gives
            // {L1, L2, L3}, and the layout and data stores drop all three.
            sw.removeLinks(links);
            Set<LinkID> removedLinks = sw.removeEntities(entities);
            removedLinks.addAll(links);
            
            lw.remove(entities, removedLinks);
            // Links leave the data store before the entities they join.
            dw.removeLinks(removedLinks);
            dw.removeEntities(entities);
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }finally{
            if(graphStore != null){
                graphStore.endUpdate(null);
            }
        }
    }

    public static void clear(GraphID graphID) {
        // Not guarded by isLoggable, because it logs one line with no loop.
        LOG.log(Level.FINEST, "Clearing graph {0}", graphID);
        try {
            GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(graphID);
            GraphStructureReader sr = graphStore.getGraphStructureStore().getStructureReader();
            // The entities are copied into a new set, so the removal works on a snapshot of the
            // reader's collection. removeEntities opens its own update bracket and also drops each
            // link it reports, which empties the graph.
            removeEntities(graphID, new HashSet<EntityID>(sr.getEntities()));
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
    }
 }
