/*
 * Tracks chat rooms as platform TopComponents whose lookup holds a ChatRoomCookie, and republishes
 * their open, close and topmost changes under this registry's own event names. An inner
 * FilteredTopComponentRegistry subclass does the tracking against the window system's registry,
 * and every query here reads from it on demand rather than caching rooms. Its events pass through
 * FilteredRegistryListener, which maps opened, closed and topmost to PROP_ADDED, PROP_REMOVED and
 * PROP_ACTIVE_CHANGED, forwarding the TopComponents unchanged as old and new values.
 */
package com.dalnono.elnero.chat;

import com.dalnono.elnero.chatapi.ChatRoom;
import com.dalnono.elnero.chatapi.ChatRoomCookie;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashSet;
import java.util.Set;

import org.openide.windows.TopComponent;

public class DefaultChatRoomRegistry extends ChatRoomTopComponentRegistry{

    private ChatRoomFilteredRegistry _registry;
    private PropertyChangeSupport _support = new PropertyChangeSupport(this);

    public DefaultChatRoomRegistry()
    {
        // The filtered registry sets its first topmost inside its own constructor, before the
        // listener below is attached, so that initial choice reaches no listener as an event.
        _registry = new ChatRoomFilteredRegistry();
        _registry.addPropertyChangeListener(new FilteredRegistryListener());
    }


    @Override
    public ChatRoom getActiveChatRoom()
    {
        // The active room comes from the filtered registry's topmost window, which can be a chat
        // window that was active earlier rather than the focused one; null when no chat window is
        // topmost.
        ChatRoomCookie cookie = _registry.getTopmostCookie();
        return cookie != null ? cookie.getChatRoom() : null;
    }

    @Override
    public Set<ChatRoom> getChatRooms()
    {
        // Windows whose cookie yields a null room are skipped, and because the result is a set,
        // two windows holding equal rooms give one entry.
        Set<ChatRoom> chatRooms = new HashSet<ChatRoom>();
        Set<TopComponent> open = _registry.getOpen();
        for (TopComponent topComponent : open) {
            ChatRoom chatRoom = getChatRoom(topComponent);
            if(chatRoom != null)
                chatRooms.add(chatRoom);
        }
        return chatRooms;
    }
    
    @Override
    public TopComponent getActiveChatRoomTopComponent()
    {
        return _registry.getTopmost();
    }

    @Override
    public Set<TopComponent> getChatRoomTopComponents()
    {
        // Uses the same filter as getChatRooms, so only windows whose cookie yields a non-null
        // room are included.
        Set<TopComponent> topComponents = new HashSet<TopComponent>();
        Set<TopComponent> open = _registry.getOpen();
        for (TopComponent topComponent : open) {
            ChatRoom chatRoom = getChatRoom(topComponent);
            if(chatRoom != null)
                topComponents.add(topComponent);
        }
        return topComponents;
    }

    @Override
    public ChatRoom getChatRoom(TopComponent topComponent)
    {
        // Works for any window, tracked or not; a missing cookie and a null room both give null,
        // but topComponent itself must not be null.
        ChatRoomCookie cookie = topComponent.getLookup().lookup(ChatRoomCookie.class);
        if(cookie != null)
            return cookie.getChatRoom();
        
        return null;
    }

    @Override
    public void forceUpdate()
    {
        // Resets topmost to the activated window if it is a chat window, otherwise to null; an
        // actual change reaches listeners as PROP_ACTIVE_CHANGED.
        _registry.forceUpdate();
    }

    @Override
    public synchronized void addPropertyChangeListener(PropertyChangeListener pcl)
    {
        _support.addPropertyChangeListener(pcl);
    }

    @Override
    public synchronized void removePropertyChangeListener(PropertyChangeListener pcl)
    {
        _support.removePropertyChangeListener(pcl);
    }

    protected synchronized void firePropertyChanged(String property, Object oldValue, Object newValue)
    {
        // PropertyChangeSupport drops the event when old and new values are equal and non-null.
        _support.firePropertyChange(property, oldValue, newValue);
    }


    private class ChatRoomFilteredRegistry extends FilteredTopComponentRegistry
    {

        @Override
        public boolean isTracked(TopComponent topComponent)
        {
            // A window counts as a chat window only while its lookup holds a ChatRoomCookie; null
            // must be rejected, because callers pass the activated window, which may be null.
            if (topComponent != null) {
                ChatRoomCookie cookie = topComponent.getLookup().lookup(ChatRoomCookie.class);
                if (cookie != null) {
                    return true;
                }
            }

            return false;
        }

        public ChatRoomCookie getTopmostCookie()
        {
            TopComponent topmost = getTopmost();
            return topmost != null ? topmost.getLookup().lookup(ChatRoomCookie.class) : null;
        }
    }

    private class FilteredRegistryListener implements PropertyChangeListener
    {

        @Override
        public void propertyChange(PropertyChangeEvent evt)
        {
            TopComponent oldTC = (TopComponent) evt.getOldValue();
            TopComponent newTC = (TopComponent) evt.getNewValue();
            // Activated events from the filtered registry match no branch and are not republished.
            if (FilteredTopComponentRegistry.PROP_OPENED.equals(evt.getPropertyName())) {
                firePropertyChanged(PROP_ADDED, oldTC, newTC);
            } else if (FilteredTopComponentRegistry.PROP_CLOSED.equals(evt.getPropertyName())) {
                firePropertyChanged(PROP_REMOVED, oldTC, newTC);
            } else if (FilteredTopComponentRegistry.PROP_TOPMOST.equals(evt.getPropertyName())) {
                firePropertyChanged(PROP_ACTIVE_CHANGED, oldTC, newTC);
            }
        }
    }
    
}
