/*
 * Copies a set of entities and links from one graph store to another, taking every ID set, reader
 * and writer from a GraphCopyContext. copy runs preCopy, doCopy and postCopy in that order; both
 * hooks are empty here, so subclasses can add work around the copy. doCopy moves the layout first
 * (entity centers and link paths), then the structure (entities, connections and pinned flags),
 * then entity and link data. The context caches the ID sets and each reader and writer after first
 * use, so every phase sees the same sets and the same destination writers.
 */
package com.dalnono.elnero.graph.store.copy;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.graph.store.data.GraphDataStoreReader;
import com.dalnono.elnero.graph.store.data.GraphDataStoreWriter;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.layout.GraphLayoutReader;
import com.dalnono.elnero.graph.store.layout.GraphLayoutWriter;
import com.dalnono.elnero.graph.store.query.part.EntitiesDataQuery;
import com.dalnono.elnero.graph.store.query.part.LinksDataQuery;
import com.dalnono.elnero.graph.store.structure.GraphStructureReader;
import com.dalnono.elnero.graph.store.structure.GraphStructureWriter;

import java.util.Map;
import java.util.Set;

/**
 * Default copier implementation.
 */
public class DefaultGraphCopier implements GraphCopier {
    public DefaultGraphCopier() {
    }
    
    /**
     * A GraphStoreException from any phase ends the sequence, so postCopy runs only after doCopy
     * has returned normally.
     */
    @Override
    public void copy(GraphCopyContext copyCtx) throws GraphStoreException {
        preCopy(copyCtx);
        doCopy(copyCtx);
        postCopy(copyCtx);
    }

    protected void preCopy(GraphCopyContext copyCtx) {
    }

    protected void postCopy(GraphCopyContext copyCtx) {
    }
    
    /**
     * Public so callers can run the three phases without the hooks; the first getEntities and
     * getLinks calls, made in copyLayout, fix the ID sets used by the later phases.
     */
    public void doCopy(GraphCopyContext copyCtx) throws GraphStoreException {
        copyLayout(copyCtx);
        copyStructure(copyCtx);
        copyData(copyCtx);
    }
    
    /**
     * Layout is written with no batch around it; centers are read for the chosen entities and
     * paths for the chosen links, and the raw maps go to the destination writer as returned.
     */
    private void copyLayout(GraphCopyContext copyCtx) throws GraphStoreException {
        Set<EntityID> entities = copyCtx.getEntities();
        Set<LinkID> links = copyCtx.getLinks();
        GraphLayoutReader srcLayoutReader = copyCtx.getSrcLayoutReader();
        Map centers = srcLayoutReader.getCenters(entities);
        Map paths = srcLayoutReader.getPaths(links);
        GraphLayoutWriter destLayoutWriter = copyCtx.getDestLayoutWriter();
        
        destLayoutWriter.addEntities(centers);
        destLayoutWriter.addLinks(paths);
    }
    
    private void copyStructure(GraphCopyContext copyCtx) throws GraphStoreException {
        Set<EntityID> entities = copyCtx.getEntities();
        Set<LinkID> links = copyCtx.getLinks();
        GraphStructureReader srcStructureReader = copyCtx.getSrcStructureReader();
        // The structure reader is given the link IDs here, and its result is what connect receives
        // below.
        Map connections = srcStructureReader.getEntities(links);
        Map pinned = srcStructureReader.getPinned(entities);
        
        GraphStructureWriter destStructureWriter = copyCtx.getDestStructureWriter();
        // Entities are added before the connections and pinned flags that refer to them; endUpdate
        // in finally closes the batch even when a step throws.
        destStructureWriter.beginUpdate();
        try{
            destStructureWriter.add(entities);
            destStructureWriter.connect(connections);
            destStructureWriter.setPinned(pinned);
        }finally{
            destStructureWriter.endUpdate(null);
        }
    }
    
    private void copyData(GraphCopyContext copyCtx) throws GraphStoreException {
        
        GraphDataStoreWriter destDataWriter = copyCtx.getDestDataWriter();
        // Entity and link data share one batch that finally closes even if a read or write fails;
        // entities go first, matching the writer's rule that a link's EntityIDs should already be
        // in the graph.
        destDataWriter.beginUpdate();
        try{
            copyEntityData(copyCtx);
            copyLinkData(copyCtx);
        }finally{
            destDataWriter.endUpdate();
        }
    }

    private void copyEntityData(GraphCopyContext copyCtx) throws GraphStoreException {
        Set<EntityID> entities = copyCtx.getEntities();
        // The query is limited to the copy's entity IDs, and only the values of the returned map
        // are written.
        EntitiesDataQuery query = new EntitiesDataQuery();
        query.setIDs(entities);
        GraphDataStoreReader srcDataReader = copyCtx.getSrcDataReader();
        Map<EntityID, ElneroEntity> elneroEntities = srcDataReader.getEntities(query);
        GraphDataStoreWriter destDataWriter = copyCtx.getDestDataWriter();
        destDataWriter.putEntities(elneroEntities.values());
    }

    private void copyLinkData(GraphCopyContext copyCtx) throws GraphStoreException {
        Set<LinkID> links = copyCtx.getLinks();
        // Same steps as copyEntityData, for the link IDs and link records.
        LinksDataQuery query = new LinksDataQuery();
        query.setIDs(links);
        GraphDataStoreReader srcDataReader = copyCtx.getSrcDataReader();
        Map<LinkID, ElneroLink> elneroLinks = srcDataReader.getLinks(query);
        GraphDataStoreWriter destDataWriter = copyCtx.getDestDataWriter();
        destDataWriter.putLinks(elneroLinks.values());
    }
}
