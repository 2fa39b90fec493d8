package com.dalnono.elnero.graph.store.views.impl;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.graph.store.data.GraphDataMods;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.layout.GraphLayoutMods;
import com.dalnono.elnero.graph.store.structure.GraphStructureMods;
import com.dalnono.elnero.graph.store.structure.GraphStructureReader;
import com.dalnono.elnero.graph.store.view.GraphModelViewMappings;
import com.dalnono.elnero.graph.store.views.impl.structures.ViewLink;

import java.util.Collection;
import java.util.Map;

/**
 * The view structure of the collection view: it is read like a graph structure, maps between view
 * and model IDs, and turns model mods into view mods.
 */
public interface CollectionNodes extends GraphStructureReader, GraphModelViewMappings {

    /**
     * Asked with view IDs, from the view structure this interface reads.
     */
    boolean isCollectionEntity(EntityID entityID) throws GraphStoreException;

    boolean isCollectionLink(LinkID linkID) throws GraphStoreException;

    /**
     * The view links that show the given model links, keyed by view link ID.
     */
    Map<LinkID, ViewLink> getViewLinks(Collection<LinkID> modelLinkIDs) throws GraphStoreException;

    /**
     * Takes model layout mods and returns the view layout mods they cause.
     */
    GraphLayoutMods update(GraphLayoutMods changes) throws GraphStoreException;

    /**
     * The model structure and data mods of one change come together, as the rules' touched-entity
     * checks need both; the result is the view structure mods.
     */
    GraphStructureMods update(GraphStructureMods structureChanges, GraphDataMods dataChanges) throws GraphStoreException;

    /**
     * Recollects from the whole model and returns the view structure mods this causes.
     */
    GraphStructureMods recollectAll() throws GraphStoreException;
}
