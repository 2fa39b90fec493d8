/*
 * Bridges the chat session registry to a single pluggable handler. The implementation found in the
 * NetBeans Lookup is cached on first request. When constructed, it registers itself as a listener
 * on the registry, and each added or removed chat room is routed to sessionAdded or
 * sessionRemoved.
 */
package com.dalnono.elnero.chatapi.session;

import com.dalnono.elnero.chatapi.ChatRoom;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.openide.util.Lookup;

public abstract class ChatSessionHandler implements PropertyChangeListener
{
    private static ChatSessionHandler _default;
    
    public static ChatSessionHandler getDefault()
    {
        if(_default == null)
        {
            _default = Lookup.getDefault().lookup(ChatSessionHandler.class);
            
            // There is no fallback here, unlike the registry, so without an implementation in the
            // Lookup every call fails.
            if(_default == null)
                throw new IllegalStateException("No ChatSessionHandler found!");
        }
        
        return _default;
    }

    public abstract void sessionAdded(ChatRoom chatRoom);
    public abstract void sessionRemoved(ChatRoom chatRoom);
    
    public ChatSessionHandler()
    {
        init();
    }

    private void init()
    {
        ChatSessionRegistry.getDefault().addPropertyChangeListener(this);
    }
    
    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        if(ChatSessionRegistry.PROP_ADDED.equals(evt.getPropertyName()))
        {
            sessionAdded((ChatRoom) evt.getNewValue());
        }
        else if(ChatSessionRegistry.PROP_REMOVED.equals(evt.getPropertyName()))
        {
            sessionRemoved((ChatRoom) evt.getNewValue());
        }
    }
}
