/*
 * Defines a registry of chat rooms that exposes the active room, the set of all rooms, and
 * listener registration for the three event names below. The nested Singleton wraps one fixed
 * room: that room is always the active one, and listeners are accepted but never stored or
 * notified.
 */
package com.dalnono.elnero.chat;

import com.dalnono.elnero.chatapi.ChatRoom;

import java.beans.PropertyChangeListener;
import java.util.HashSet;
import java.util.Set;

/**
 * Registry containing all open chat rooms.
 * 
 */
public interface ChatRoomRegistry
{
    public static final String PROP_ADDED = "chatRoomAdded";
    public static final String PROP_REMOVED = "chatRoomRemoved";
    public static final String PROP_ACTIVE_CHANGED = "chatRoomActiveChanged";
    
    public ChatRoom getActiveChatRoom();
    public java.util.Set<ChatRoom> getChatRooms();
    
    void addPropertyChangeListener(PropertyChangeListener pcl);
    void removePropertyChangeListener(PropertyChangeListener pcl);
    
    public static class Singleton implements ChatRoomRegistry
    {
        private ChatRoom _chatRoom;

        public Singleton(ChatRoom chatRoom)
        {
            _chatRoom = chatRoom;
        }

        
        @Override
        public ChatRoom getActiveChatRoom()
        {
            return _chatRoom;
        }

        @Override
        public Set<ChatRoom> getChatRooms()
        {
            // A new set is built on every call, so callers may change it without affecting the
            // registry; a null _chatRoom gives a set holding one null.
            HashSet<ChatRoom> chatRooms = new HashSet<ChatRoom>();
            chatRooms.add(_chatRoom);
            
            return chatRooms;
        }
        
        @Override
        public void addPropertyChangeListener(PropertyChangeListener pcl)
        {
        }

        @Override
        public void removePropertyChangeListener(PropertyChangeListener pcl)
        {
        }
    }
    
}
