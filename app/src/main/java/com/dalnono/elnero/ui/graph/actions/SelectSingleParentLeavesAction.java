/*
 * Selects every entity that has exactly one incoming link and no outgoing links. It scans all
 * entities of the top graph's structure store and counts each entity's links. If the mode is
 * links, it switches to entity mode. Then it replaces the entity selection with the entities it
 * found. The graphView argument is not used; the graph always comes from getTopGraphID.
 */
package com.dalnono.elnero.ui.graph.actions;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.selection.GraphSelection;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.structure.GraphStructureReader;
import com.dalnono.elnero.graph.store.structure.GraphStructureStore;
import com.dalnono.elnero.graph.wrapper.GraphIDProvider;
import com.dalnono.elnero.ui.graph.GraphView;

import java.util.HashSet;
import java.util.Set;

import org.openide.util.Exceptions;
import org.openide.util.HelpCtx;
import org.openide.util.actions.SystemAction;

import dalrarel.A.J.SA;

/**
 * Selects all entities with a single incoming link and no outgoing links to other entities.
 */
public final class SelectSingleParentLeavesAction extends TopGraphSelectionContextAction{

    @Override
    public String getName() {
        return "Select Leaves";
    }
    
    @Override
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    protected String iconResource() {
        return "com/dalnono/elnero/ui/graph/actions/SelectLeaves.png";
    }
    
    @Override
    protected boolean isEnabled(SA viewGraph) {
        // Enabled whenever a graph ID can be resolved for the view graph. A null view graph
        // disables the action.
        GraphID graphID = viewGraph == null ? null : GraphIDProvider.forGraph(viewGraph);
        return graphID != null;
    }
    
    @Override
    protected void actionPerformed(GraphView graphView){
        try {
            GraphID graphID = getTopGraphID();
            GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(graphID);
            GraphStructureStore structureStore = graphStore.getGraphStructureStore();
            GraphStructureReader structureReader = structureStore.getStructureReader();
            Set<EntityID> leafEntities = new HashSet<EntityID>();
            Set<EntityID> allEntityIds = structureReader.getEntities();

            // A graph with no entities returns early, leaving both the selection and the mode
            // unchanged.
            if (allEntityIds == null || allEntityIds.isEmpty()) {
                return;
            }

            for (EntityID entityID : allEntityIds) {
                int incomingLinkCount = structureReader.getIncomingLinkCount(entityID);
                int outgoingLinkCount = structureReader.getOutgoingLinkCount(entityID);
                // Example: in A→B, B→C, A→D, entities C and D qualify with 1 incoming and 0
                // outgoing. A has 0 incoming and B has 1 outgoing, so neither is chosen.
                if (outgoingLinkCount == 0 && incomingLinkCount == 1) {
                    leafEntities.add(entityID);
                }
            }
            
            // The toggle has to come first. Switching to entity mode makes SelectionToggleAction's
            // listener replace the entity selection with the entities attached to the selected
            // links, so the line after the toggle overwrites that result with the leaves.
            if(SelectionMode.isLinks())
                SystemAction.get(SelectionToggleAction.class).performAction();
            
            GraphSelection selection = GraphSelection.forGraph(graphID);
            selection.setSelectedModelEntities(leafEntities);
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
    }
}
