/*
 * Keeps one ReconnectAddOnDisplayer per chat room and subscribes it to that room's reconnect
 * progress. The single instance listens to the default session registry, adding a displayer on
 * "sessionAdded" and detaching and forgetting it on "sessionRemoved".
 */
package com.dalnono.elnero.collab.ui;

import com.dalnono.elnero.chatapi.ChatRoom;
import com.dalnono.elnero.chatapi.reconnect.ReconnectController;
import com.dalnono.elnero.chatapi.session.ChatSessionRegistry;
import com.dalnono.elnero.collab.graph.GraphChatRoom;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

public class ReconnectAddOnController {
    private static ReconnectAddOnController _instance;
    private Map<ChatRoom, ReconnectAddOnDisplayer> _addOns;

    /**
     * Synchronized so concurrent first calls build one instance and register one registry
     * listener.
     */
    public static synchronized ReconnectAddOnController create() {
        if(_instance == null) {
            _instance = new ReconnectAddOnController();
        }
        return _instance;
    }

    private ReconnectAddOnController() {
        _addOns = new HashMap<ChatRoom, ReconnectAddOnDisplayer>();
        
        ChatSessionRegistry.getDefault().addPropertyChangeListener(new ChatSessionListener());
    }

    private class ChatSessionListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Both event kinds carry the room as the new value, read as a GraphChatRoom.
            GraphChatRoom room = (GraphChatRoom) evt.getNewValue();
            ReconnectController rc = ReconnectControllers.get(room);

            if("sessionAdded".equals(evt.getPropertyName())) {
                ReconnectAddOnDisplayer addOn = new ReconnectAddOnDisplayer(room);
                rc.getReconnectProgress().addPropertyChangeListener(addOn);
                _addOns.put(room, addOn);
            } else if("sessionRemoved".equals(evt.getPropertyName())) {
                // The displayer stored on add is looked up here, so the same object that was
                // subscribed is the one removed from the progress listeners.
                ReconnectAddOnDisplayer addOn = _addOns.get(room);
                rc.getReconnectProgress().removePropertyChangeListener(addOn);
                _addOns.remove(room);
            }
        }
    }
}
