/*
 * Applies a fixed bookmark value to the model entities behind one view entity, limited to those
 * currently selected. It resolves the view-to-model mapping through the graph's default store
 * view, intersects the result with the selection, loads the entities and hands them to
 * GraphTransactionHelper.
 */
package com.dalnono.elnero.ui.graph.view2d;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphEntity;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.graph.selection.GraphSelection;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.view.GraphStoreView;
import com.dalnono.elnero.graph.store.view.GraphStoreViewRegistry;
import com.dalnono.elnero.graph.wrapper.GraphStoreHelper;
import com.dalnono.elnero.ui.graph.transactions.GraphTransactionHelper;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.openide.util.Exceptions;

/**
 * Sets the bookmark on those model entities behind a view entity that are
 * selected.
 *
 */
public class BookmarkAction implements ActionListener {
    /**
     * View entity whose model entities are affected; its graph ID also selects the store view and
     * the selection.
     */
    private final GraphEntity _graphEntity;
    private final int _bookmark;
    
    public BookmarkAction(GraphEntity graphEntity, int bookmark) {
        _graphEntity = graphEntity;
        _bookmark = bookmark;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            GraphID graphID = _graphEntity.getGraphID();
            EntityID entityID = _graphEntity.getID();
            GraphStoreView view = GraphStoreViewRegistry.getDefault().getDefaultView(graphID);
            Set<EntityID> modelEntities = view.getModelViewMappings().getModelEntities(entityID);
            GraphSelection selection = GraphSelection.forGraph(graphID);
            
            //Only change model entities that are selected
            Set<EntityID> selectedModelEntities = new HashSet<EntityID>(selection.getSelectedModelEntities());
            selectedModelEntities.retainAll(modelEntities);
            
            // If no model entity behind this view entity is selected, an empty collection is
            // passed on.
            Collection<ElneroEntity> entities = GraphStoreHelper.getElneroEntities(graphID, selectedModelEntities);
            GraphTransactionHelper.doChangeBookmark(graphID, entities, _bookmark);
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
    }
}
