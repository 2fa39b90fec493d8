/*
 * Extends the top graph's selection with every entity that shares a parent and an entity type with
 * an already selected entity. actionPerformed reads the selected model entities and calls
 * getCommonSiblings for each one. getCommonSiblings looks up the entity's type and parents and
 * passes them to getChildrenOfType, which keeps only those children of the parents that have that
 * type. All results are gathered into one set and added in a single call. A GraphStoreException
 * anywhere stops the action before anything is added, and the exception is only printed.
 */
package com.dalnono.elnero.ui.graph.actions;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.selection.GraphSelection;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphDataStoreReader;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.structure.GraphStructureReader;
import com.dalnono.elnero.ui.graph.GraphView;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.openide.util.Exceptions;

public class AddCommonSiblingsAction extends TopGraphSelectionContextAction {
    @Override
    public String getName() {
        return "Add Similar Siblings";
    }

    @Override
    protected String iconResource() {
        return "com/dalnono/elnero/ui/graph/actions/SelectChildren.png";
    }

    @Override
    protected void actionPerformed(GraphView graphView) {
        try {
            GraphID graphID = getTopGraphID();
            GraphSelection selection = GraphSelection.forGraph(graphID);
            Set<EntityID> selectedEntities = selection.getSelectedModelEntities();

            // A set, so a sibling reached from several selected entities is added only once; the
            // selected entities come back here too, since each is a child of its own parents and
            // has its own type.
            Set<EntityID> addToSelection = new HashSet<>();
            for (EntityID modelEntity : selectedEntities) {
                addToSelection.addAll(getCommonSiblings(graphID, modelEntity));
            }

            // Added in one call after the loop, so a store failure partway through leaves the
            // selection unchanged.
            selection.addSelectedModelEntities(addToSelection);
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    private Set<EntityID> getCommonSiblings(GraphID graphID, EntityID modelEntity) throws GraphStoreException {
        GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(graphID);
        GraphStructureReader structureReader = graphStore.getGraphStructureStore().getStructureReader();
        GraphDataStoreReader dataReader = graphStore.getGraphDataStore().getDataStoreReader();

        // The type and parents of this one entity define a match: a sibling must be a child of at
        // least one of these parents and have exactly this type.
        String type = dataReader.getEntityType(modelEntity);
        Set<EntityID> parents = structureReader.getParents(modelEntity);
        return getChildrenOfType(graphID, parents, type);
    }

    /**
     * Looks up the store and readers for graphID again instead of receiving them from
     * getCommonSiblings, so every call makes its own registry lookups.
     */
    private Set<EntityID> getChildrenOfType(GraphID graphID, Set<EntityID> parents, String type) throws GraphStoreException {
        GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(graphID);
        GraphStructureReader structureReader = graphStore.getGraphStructureStore().getStructureReader();
        GraphDataStoreReader dataReader = graphStore.getGraphDataStore().getDataStoreReader();
        
        Set<EntityID> childrenOfType = new HashSet<>();
        // Children of all parents are fetched in one call, keyed by parent; a child under two of
        // the parents appears in both entries, but the result set keeps it once.
        Map<EntityID, Set<EntityID>> children = structureReader.getChildren(parents);
        for (Map.Entry<EntityID, Set<EntityID>> entry : children.entrySet()) {
            Set<EntityID> siblingChildren = entry.getValue();
            for (EntityID sibling : siblingChildren) {
                String siblingType = dataReader.getEntityType(sibling);
                // type is the receiver, so a sibling whose type is null just fails the match.
                if(type.equals(siblingType)) {
                    childrenOfType.add(sibling);
                }
            }
        }

        return childrenOfType;
    }
}
