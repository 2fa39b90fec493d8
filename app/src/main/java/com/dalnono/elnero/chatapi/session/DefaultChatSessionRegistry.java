/*
 * Keeps chat rooms in an in-memory hash set and announces each add or remove through
 * PropertyChangeSupport, with the room as the new value and null as the old value.
 */
package com.dalnono.elnero.chatapi.session;

import com.dalnono.elnero.chatapi.ChatRoom;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class DefaultChatSessionRegistry extends ChatSessionRegistry
{
    private Set<ChatRoom> _chatRooms;
    private PropertyChangeSupport _support;
    
    public DefaultChatSessionRegistry()
    {
        _chatRooms = new HashSet<ChatRoom>();
        _support = new PropertyChangeSupport(this);
    }

    @Override
    public void addChatRoom(ChatRoom chatRoom)
    {
        _chatRooms.add(chatRoom);
        // The event fires even if the room was already present, because the null old value never
        // equals a non-null room.
        firePropertyChanged(PROP_ADDED, null, chatRoom);
    }

    @Override
    public void removeChatRoom(ChatRoom chatRoom)
    {
        _chatRooms.remove(chatRoom);
        firePropertyChanged(PROP_REMOVED, null, chatRoom);
    }

    @Override
    public Set<ChatRoom> getChatRooms()
    {
        // Callers get a read-only view that still reflects later adds and removes, not a snapshot.
        return Collections.unmodifiableSet(_chatRooms);
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener pcl)
    {
        _support.addPropertyChangeListener(pcl);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener pcl)
    {
        _support.removePropertyChangeListener(pcl);
    }
    
    protected void firePropertyChanged(String property, Object oldValue, Object newValue)
    {
        _support.firePropertyChange(property, oldValue, newValue);
    }
}
