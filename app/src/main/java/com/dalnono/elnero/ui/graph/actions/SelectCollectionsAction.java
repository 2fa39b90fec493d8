/*
 * Selects the collection entities of the top graph, which are entities in its default view that
 * the model-view mappings flag as view-only, then zooms to them and reactivates the window.
 * onTopGraphChanged moves a listener onto the current graph's view structure store. That listener
 * re-evaluates enablement whenever entities are added or removed. Enablement compares the entity
 * counts of view and model, while the action itself collects the view-only entities one by one.
 */
package com.dalnono.elnero.ui.graph.actions;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.selection.GraphSelection;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.structure.GraphStructureMods;
import com.dalnono.elnero.graph.store.structure.GraphStructureStore;
import com.dalnono.elnero.graph.store.view.GraphStoreView;
import com.dalnono.elnero.graph.store.view.GraphStoreViewRegistry;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashSet;
import java.util.Set;

import javax.swing.SwingUtilities;

import org.openide.util.Exceptions;
import org.openide.util.actions.SystemAction;
import org.openide.windows.TopComponent;

public class SelectCollectionsAction extends TopGraphAction
{
    /**
     * Graph whose structure store is being observed; actionPerformed acts on this graph rather
     * than on the component passed in.
     */
    private GraphID _currentGraphID = null;
    private GraphStructureStore _graphStructureStore;
    private final StructureListener _structureListener = new StructureListener();

    @Override
    protected void onTopGraphChanged()
    {
        super.onTopGraphChanged();
        
        // Detaches from the previous store first, so a store that loses top-graph status stops
        // notifying this action and the listener is not registered twice.
        if (_graphStructureStore != null) {
            _graphStructureStore.removePropertyChangeListener(_structureListener);
            _graphStructureStore = null;
        }
        
        _currentGraphID = getTopGraphID();
        
        if (_currentGraphID != null) {
            
            _graphStructureStore = GraphStoreViewRegistry.getDefault().getDefaultView(_currentGraphID).getGraphStructureStore();
            _graphStructureStore.addPropertyChangeListener(_structureListener);
        } 
    }
    
    @Override
    protected boolean isEnabled(TopComponent tc)
    {
        // tc is not consulted; the answer always refers to the current top graph.
        return hasCollectionsOnGraph(getTopGraphID());
    }
    
    protected boolean hasCollectionsOnGraph(GraphID graphID)
    {
        boolean graphHasCollections = false;
        if(graphID != null){
            GraphStoreView view = GraphStoreViewRegistry.getDefault().getDefaultView(graphID);
            try {
                int viewEntitiesCount = view.getGraphStructureStore().getStructureReader().getEntityCount();
                int modelEntitiesCount = view.getModel().getGraphStructureStore().getStructureReader().getEntityCount();
                
                // Any difference in counts is treated as having collections, so a view of 8
                // entities over a model of 10 returns true. A read failure is printed and yields
                // false.
                graphHasCollections = viewEntitiesCount != modelEntitiesCount;
            } catch (GraphStoreException ex) {
                Exceptions.printStackTrace(ex);
            }
            
        }
        return graphHasCollections;
    }
    
    protected Set<EntityID> getCollectionEntityIds(GraphID graphID)
    {
        Set<EntityID> result = new HashSet<EntityID>();
        if(graphID != null){
            GraphStoreView view = GraphStoreViewRegistry.getDefault().getDefaultView(graphID);
            try {
                for(EntityID viewEntity : view.getGraphStructureStore().getStructureReader().getEntities()){
                    // Only view entities without a model counterpart are collected. A null graph
                    // gives an empty set, and a read failure leaves whatever was gathered before
                    // it.
                    if(view.getModelViewMappings().isOnlyViewEntity(viewEntity)){
                        result.add(viewEntity);
                    }
                }
            } catch (GraphStoreException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        return result;
    }

    @Override
    protected void actionPerformed(final TopComponent tc)
    {
        Set<EntityID> toSelect = getCollectionEntityIds(_currentGraphID);

        GraphSelection selection = GraphSelection.forGraph(_currentGraphID);
        // Uses view-level selection because collection entities exist only in the view.
        selection.setSelectedViewEntities(toSelect);
        
        ZoomToSelectionAction zoomAction = SystemAction.get(ZoomToSelectionAction.class);
        if(zoomAction != null)
            zoomAction.zoomToSelection();

        // Deferred to the event queue so the component is activated after the current event
        // completes.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                tc.requestActive();
            }
        });
    }

    @Override
    public String getName()
    {
        return "Select Collections";
    }

    @Override
    protected String iconResource()
    {
        return "com/dalnono/elnero/ui/graph/actions/SelectCollections.png";
    }

    /**
     * Invoked by the structure listener after entities are added or removed.
     */
    protected void updateButtonEnabled()
    {
        setEnabled(hasCollectionsOnGraph(_currentGraphID));
    }
    
    private class StructureListener implements PropertyChangeListener
    {
        @Override
        public void propertyChange(PropertyChangeEvent pce)
        {
            // Treats each event's new value as GraphStructureMods. Changes that neither add nor
            // remove entities leave enablement untouched.
            GraphStructureMods mods = (GraphStructureMods) pce.getNewValue();
            if (!mods.getEntitiesAdded().isEmpty() || !mods.getEntitiesRemoved().isEmpty()) {
                updateButtonEnabled();
            }
        }
    }
}
