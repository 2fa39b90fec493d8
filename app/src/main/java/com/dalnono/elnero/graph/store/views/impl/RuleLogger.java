/*
 * Decorates another CollectStrategy so that a collect call is passed through unchanged but framed
 * by two FINE-level dumps of the entity and link maps and of the snapshot's collected view
 * entities and links. Comparing the "Before" and "After" dumps shows what a single strategy
 * contributed. determineTouchedViewEntities is forwarded without logging.
 */
package com.dalnono.elnero.graph.store.views.impl;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.LinkEntityIDs;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.graph.store.data.GraphDataMods;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.structure.GraphStructureMods;
import com.dalnono.elnero.graph.store.views.impl.structures.EntityLinks;

import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Wraps a collect strategy and, at FINE level, logs the entities, links and
 * collected view entities and links before and after each collection.
 */
class RuleLogger implements CollectStrategy {

    private static final Logger LOG = Logger.getLogger(RuleLogger.class.getName());

    private final CollectStrategy _collectionStrategy;

    RuleLogger(CollectStrategy collectionStrategy) {
        _collectionStrategy = collectionStrategy;
    }

    /**
     * Returns early when FINE is disabled, so the possibly large toString output of the maps is
     * never built.
     */
    private void log(String prefix, ModelSnapshotData msd, Map<EntityID, EntityLinks> entities, Map<LinkID, LinkEntityIDs> links) {
        if (!LOG.isLoggable(Level.FINE)) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("--------").append(prefix).append("--------\n");
        // Names the wrapped strategy's class, so dumps from several wrapped strategies can be told
        // apart.
        sb.append("   class = ").append(_collectionStrategy.getClass().getName()).append("\n");
        sb.append("Entities\n").append(entities.toString()).append("\n");
        sb.append("Links\n").append(links.toString()).append("\n");
        sb.append("CollectedViewEntities\n").append(msd.getCollectedViewEntities().toString()).append("\n");
        sb.append("CollectedViewLinks\n").append(msd.getCollectedViewLinks().toString()).append("\n");
        sb.append("\n");
        LOG.log(Level.FINE, sb.toString());
    }

    @Override
    public void collect(ModelSnapshotData msd, Map<EntityID, EntityLinks> entities, Map<LinkID, LinkEntityIDs> links) throws GraphStoreException {
        log("Before", msd, entities, links);
        _collectionStrategy.collect(msd, entities, links);
        // Logs the same map objects again, so any in-place changes the strategy made to them show
        // in the "After" dump.
        log("After", msd, entities, links);
    }

    @Override
    public Set<EntityID> determineTouchedViewEntities(GraphStructureMods imsm, GraphDataMods imdm) throws GraphStoreException {
        return _collectionStrategy.determineTouchedViewEntities(imsm, imdm);
    }
}
