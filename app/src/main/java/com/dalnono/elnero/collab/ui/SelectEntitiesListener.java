/*
 * Acts on a clickable link in a chat message that carries entity IDs. Clicking it selects those
 * entities in the graph tied to the room and zooms the view to them. getEntityIDs and
 * getTranslatorID let SelectEntitiesTranslator turn the listener back into text under the "esel"
 * ID.
 */
package com.dalnono.elnero.collab.ui;

import com.dalnono.elnero.collab.graph.GraphChatRoom;
import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.GraphViewManager;
import com.dalnono.elnero.graph.selection.GraphSelection;
import com.dalnono.elnero.graph.wrapper.GraphStoreHelper;
import com.dalnono.elnero.ui.graph.actions.ZoomToSelectionAction;
import com.dalnono.elnero.util.output.MessageLinkAdapter;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.openide.util.actions.SystemAction;

import dalrarel.A.J.SA;

public class SelectEntitiesListener extends MessageLinkAdapter {
    private final GraphChatRoom _graphChatRoom;
    /**
     * Stored as passed in, without a copy; getEntityIDs exposes it read-only.
     */
    private final Collection<EntityID> _entityIDs;
    
    public SelectEntitiesListener(GraphChatRoom graphChatRoom, Collection<EntityID> entityIDs){
        _graphChatRoom = graphChatRoom;
        _entityIDs = entityIDs;
    }

    public Collection<EntityID> getEntityIDs() {
        return Collections.unmodifiableCollection(_entityIDs);
    }
    
    @Override
    public void linkAction() {
        GraphID graphID = _graphChatRoom.getGraphID();
        SA viewGraph = GraphViewManager.getDefault().getViewGraph(graphID);
        // If no view is open for the room's graph, the click does nothing.
        if(viewGraph != null){
            //select entities
            Set<EntityID> existingEntityIDs = new HashSet<EntityID>(GraphStoreHelper.getEntityIDs(graphID));
            // Intersects the IDs with those now in the graph, so entities deleted since the
            // message was sent are dropped. For example, a message with {A,B,C} against a graph
            // with {B,C,D} selects {B,C}.
            existingEntityIDs.retainAll(_entityIDs);
            
            GraphSelection selection = GraphSelection.forGraph(graphID);
            selection.setSelectedModelEntities(existingEntityIDs);    

            // Zooming runs after the selection is set, because it zooms to the selection.
            SystemAction.get(ZoomToSelectionAction.class).zoomToSelection(viewGraph);
        }
    }
    
    public String getTranslatorID() {
        return SelectEntitiesTranslator.ID;
    }
}
