/*
 * Defines the contract for tracking open chat rooms and announcing changes to listeners, with the
 * PROP_ADDED and PROP_REMOVED names that listeners match on.
 */
package com.dalnono.elnero.chatapi.session;

import com.dalnono.elnero.chatapi.ChatRoom;

import java.beans.PropertyChangeListener;
import java.util.Set;

import org.openide.util.Lookup;

public abstract class ChatSessionRegistry
{
    public static final String PROP_ADDED = "sessionAdded";
    public static final String PROP_REMOVED = "sessionRemoved";
    
    private static ChatSessionRegistry _default;
    
    public static synchronized ChatSessionRegistry getDefault()
    {
        if(_default == null)
        {
            _default = Lookup.getDefault().lookup(ChatSessionRegistry.class);
            // When the Lookup supplies no implementation, the default in-memory registry is used,
            // so this method never returns null.
            if(_default == null)
                _default = new DefaultChatSessionRegistry();
        }
        
        return _default;
    }    
    
    public abstract void addChatRoom(ChatRoom chatRoom);
    public abstract void removeChatRoom(ChatRoom chatRoom);
    
    public abstract Set<ChatRoom> getChatRooms();
    
    public abstract void addPropertyChangeListener(PropertyChangeListener pcl);
    public abstract void removePropertyChangeListener(PropertyChangeListener pcl);
}
