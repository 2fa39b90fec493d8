/*
 * Reads and changes the pinned state of entities through the graph store. isPinned resolves a
 * label to graph and entity IDs and reads the pinned flag from the store behind the graph's
 * default view. pinClicked works out the new value and the set of affected entities, then applies
 * the change through GraphTransactionHelper inside a beginUpdate/endUpdate pair on the graph
 * store.
 */
package com.dalnono.elnero.ui.graph.view2d;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.selection.GraphSelection;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.structure.GraphStructureReader;
import com.dalnono.elnero.graph.store.structure.GraphStructureStore;
import com.dalnono.elnero.graph.store.view.GraphModelViewMappings;
import com.dalnono.elnero.graph.store.view.GraphStoreView;
import com.dalnono.elnero.graph.store.view.GraphStoreViewRegistry;
import com.dalnono.elnero.graph.wrapper.GraphIDProvider;
import com.dalnono.elnero.graph.wrapper.GraphWrapper;
import com.dalnono.elnero.graph.wrapper.ElneroGraphManager;
import com.dalnono.elnero.ui.graph.transactions.GraphTransactionHelper;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.openide.util.Exceptions;

import dalrarel.A.A.Y;
import dalrarel.A.J.SA;
import dalrarel.A.J.X;
import dalrarel.A.J.gB;

public class PinUtils {

    private PinUtils() {
    }

    public static boolean isPinned(X label) {
        boolean pinned = false;
        // Labels of any type other than gB report not pinned.
        if (label instanceof gB) {
            gB nodeLabel = (gB) label;
            Y node = nodeLabel.getNode();
            SA graph = nodeLabel.getGraph2D();
            GraphWrapper wrapper = ElneroGraphManager.getWrapper(graph);
            EntityID entityID = wrapper.entityID(node);
            GraphID graphID = GraphIDProvider.forGraph(graph);
            pinned = isPinned(graphID, entityID);
        }
        return pinned;
    }

    /**
     * Every lookup in the chain is null-checked, and a missing step leaves the result false.
     * Entities that exist only in the view report false without consulting the store. A
     * GraphStoreException is printed and also yields false.
     */
    public static boolean isPinned(GraphID graphID, EntityID entityID) {
        boolean pinned = false;
        try {
            GraphStoreViewRegistry registry = GraphStoreViewRegistry.getDefault();
            if (registry != null) {
                GraphStoreView view = registry.getDefaultView(graphID);
                if (view != null) {
                    GraphModelViewMappings mappings = view.getModelViewMappings();
                    if (mappings != null && !mappings.isOnlyViewEntity(entityID)) {
                        GraphStore graphStore = view.getModel();
                        if (graphStore != null) {
                            GraphStructureStore structureStore = graphStore.getGraphStructureStore();
                            if (structureStore != null) {
                                GraphStructureReader structureReader = structureStore.getStructureReader();
                                if (structureReader != null) {
                                    pinned = structureReader.getPinned(entityID);
                                }
                            }
                        }
                    }
                }
            }
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
        return pinned;
    }

    public static void pinClicked(GraphWrapper wrapper, GraphID graphID, EntityID entityID, boolean accountForSelection, Collection<EntityID> previousSelection) {
        // Declared outside the try block so that the finally block can end the update it began.
        GraphStore graphStore = null;
        try {
            graphStore = GraphStoreRegistry.getDefault().forGraphID(graphID);
            graphStore.beginUpdate();
            boolean newPinned;
            Set<EntityID> entityIDs;
            
            // For a collection node, all of its model entities are pinned; this branch always pins
            // and never unpins.
            if (wrapper.isCollectionNode(entityID)) {
                GraphStoreView graphStoreView = GraphStoreViewRegistry.getDefault().getDefaultView(graphID);
                entityIDs = graphStoreView.getModelViewMappings().getModelEntities(entityID);
                newPinned = true;
                
            } else {
                GraphStructureStore structureStore = graphStore.getGraphStructureStore();
                GraphStructureReader structureReader = structureStore.getStructureReader();
                boolean oldPinned = structureReader.getPinned(entityID);
                // The new value is the opposite of the clicked entity's own state, and every
                // affected entity gets that same value. For example, clicking an unpinned entity
                // inside a selection pins the whole selection, even entities that were already
                // pinned.
                newPinned = !oldPinned;
                
                // When accountForSelection is true, the current selection is used only if the
                // clicked entity is part of it. Otherwise previousSelection is used, falling back
                // to the clicked entity alone.
                if(accountForSelection){
                    GraphSelection selection = GraphSelection.forGraph(graphID);
                    if(!selection.isSelectedInModel(entityID)) {
                        entityIDs = Collections.singleton(entityID);
                    } else{
                        entityIDs = selection.getSelectedModelEntities();
                    }
                }else{
                    if(previousSelection != null && !previousSelection.isEmpty()){
                        // Copies previousSelection into a new set rather than passing the caller's
                        // collection on.
                        entityIDs = new HashSet<>(previousSelection);
                    }else{
                        entityIDs = Collections.singleton(entityID);
                    }
                }
            }
            GraphTransactionHelper.doChangePinned(graphID, entityIDs, newPinned);
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        } finally {
            if (graphStore != null) {
                // Ending the update in finally closes it even when a store call throws; graphStore
                // is null only if the registry lookup itself failed.
                graphStore.endUpdate(true);
            }
        }
    }
}
