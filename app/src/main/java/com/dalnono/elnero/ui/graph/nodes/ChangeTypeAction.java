/*
 * Changes the type of the selected entities in the top graph to one spec chosen in a panel. The
 * panel opens with the spec of the first selected entity, found by type name in the graph's entity
 * registry. A null spec from the panel changes nothing.
 */
package com.dalnono.elnero.ui.graph.nodes;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphDataStoreReader;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.ui.graph.actions.TopGraphEntitySelectionAction;
import com.dalnono.elnero.util.ui.WindowUtil;

import java.util.Set;

import org.openide.util.Exceptions;

public class ChangeTypeAction extends TopGraphEntitySelectionAction {

    @Override
    protected void actionPerformed() {
        try {
            // The wait cursor covers both the spec lookup and the type change.
            WindowUtil.showWaitCursor();
            GraphID graphID = getTopGraphID();
            Set<EntityID> entityIDs = getSelectedModelEntities();
            // Only the first selected entity seeds the panel, so the selection must be non-empty
            // for iterator().next() to succeed.
            ElneroEntitySpec spec = ChangeTypeUtil.showChangeTypePanel(graphID, getSpec(graphID, entityIDs.iterator().next()));
            if (spec != null) {
                ChangeTypeUtil.changeTypes(graphID, entityIDs, spec);
             } 
        } catch (GraphStoreException ex) {
            // Store errors are reported through Exceptions rather than passed to the caller.
            Exceptions.printStackTrace(ex);
        } finally {
            // The cursor is restored on every path, including exceptions.
            WindowUtil.hideWaitCursor();
        }
    }
    
    /**
     * Reads the entity's stored type name from the graph's data store and returns the registry's
     * spec for that name, which may differ from the other selected entities' types.
     */
    private ElneroEntitySpec getSpec(GraphID graphID, EntityID firstEntity) throws GraphStoreException {
        GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(graphID);
        GraphDataStoreReader dataReader = graphStore.getGraphDataStore().getDataStoreReader();
        String type = dataReader.getEntityType(firstEntity);
        return EntityRegistry.forGraphID(graphID).get(type);
    }

    @Override
    public String getName() {
        return "Change Type";
    }
}
