/*
 * Property listener on the chat room registry that closes one graph chat room when the registry
 * reports that window's removal. It resolves the removed window to its chat room, and only when
 * that room matches its own does it close the room and unregister itself.
 */
package com.dalnono.elnero.collab.ui;

import com.dalnono.elnero.chat.ChatRoomTopComponentRegistry;
import com.dalnono.elnero.chatapi.ChatRoom;
import com.dalnono.elnero.collab.graph.GraphChatRoom;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.openide.util.Utilities;
import org.openide.windows.TopComponent;

class ChatRoomCloseHandler implements PropertyChangeListener {
    private GraphChatRoom _room;

    public ChatRoomCloseHandler(GraphChatRoom room) {
        _room = room;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if ("chatRoomRemoved".equals(evt.getPropertyName())) {
            // For chatRoomRemoved events the new value is the removed window, which the registry
            // maps back to its room.
            TopComponent tc = (TopComponent) evt.getNewValue();
            ChatRoom removedRoom = ChatRoomTopComponentRegistry.getDefault().getChatRoom(tc);
            // Utilities.compareObjects compares with equals and tolerates nulls.
            if(Utilities.compareObjects(_room, removedRoom)){
                _room.close();
                // Unregistering after the close means later window removals no longer reach this
                // handler.
                ChatRoomTopComponentRegistry.getDefault().removePropertyChangeListener(this);
            }
        }
    }
}
