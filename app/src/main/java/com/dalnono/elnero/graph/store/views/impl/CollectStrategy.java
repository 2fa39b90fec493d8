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

/**
 * A collection rule. UpdateView runs the rules in turn: each one collects what it can from the
 * uncollected model entities and links and removes what it has placed from the maps.
 */
public interface CollectStrategy {

    /**
     * entities and links hold only model items not yet collected; a rule must remove what it
     * places, or a later rule may collect the same items again.
     */
    void collect(ModelSnapshotData msd, Map<EntityID, EntityLinks> entities, Map<LinkID, LinkEntityIDs> links) throws GraphStoreException;

    /**
     * The view entities that the incoming model mods touch, as far as this rule is concerned.
     */
    Set<EntityID> determineTouchedViewEntities(GraphStructureMods imsm, GraphDataMods imdm) throws GraphStoreException;
}
