package com.dalnono.elnero.ui.graph.view2d;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.view.GraphModelViewMappings;
import com.dalnono.elnero.graph.store.view.GraphStoreView;
import com.dalnono.elnero.graph.store.view.GraphStoreViewRegistry;

import java.util.Set;

/**
 * Reads the entity type of a view entity from the graph store.
 */
public class PartTypeHelper {

    private PartTypeHelper() {
    }

    /**
     * The type is read from whichever mapped model entity the set iterates first, since all members
     * of a collection node share one type. At least one mapped model entity is required.
     */
    public static String getType(GraphID graphID, EntityID viewEntityID) throws GraphStoreException {
        GraphStoreView view = GraphStoreViewRegistry.getDefault().getDefaultView(graphID);
        GraphModelViewMappings mappings = view.getModelViewMappings();
        Set<EntityID> modelEntities = mappings.getModelEntities(viewEntityID);
        // Throws NoSuchElementException when the view entity maps to no model entity.
        EntityID modelEntityID = modelEntities.iterator().next();
        // The type is read for the model entity, not the view entity.
        return view.getModel().getGraphDataStore().getDataStoreReader().getEntityType(modelEntityID);
    }
}
