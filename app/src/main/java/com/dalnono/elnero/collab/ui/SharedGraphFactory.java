/*
 * Reacts to new chat sessions. For a GraphChatRoom without a graph data object, it runs the
 * NewSharedGraphAction bound to that room. Otherwise it attaches the room to the existing graph
 * data object. Other room types and session removals are ignored.
 */
package com.dalnono.elnero.collab.ui;

import com.dalnono.elnero.chatapi.ChatRoom;
import com.dalnono.elnero.chatapi.session.ChatSessionHandler;
import com.dalnono.elnero.collab.graph.GraphChatRoom;
import com.dalnono.elnero.ui.graph.data.GraphDataObject;

import org.openide.util.actions.SystemAction;

public class SharedGraphFactory extends ChatSessionHandler {
    @Override
    public void sessionAdded(ChatRoom chatRoom) {
        if(chatRoom instanceof GraphChatRoom) {
            GraphChatRoom graphChatRoom = (GraphChatRoom) chatRoom;

            GraphDataObject gdo = graphChatRoom.getGraphDataObject();
            if(gdo == null) {
                // SystemAction.get returns the one shared instance, so setChatRoom changes state
                // seen by every caller of that action.
                NewSharedGraphAction action = SystemAction.get(NewSharedGraphAction.class);
                action.setChatRoom(graphChatRoom);
                action.performAction();
            }
            else {
                DataObjectUtils.attachGraphChatRoom(gdo, graphChatRoom);
            }
        }
    }

    @Override
    public void sessionRemoved(ChatRoom chatRoom) {
    }

}
