/*
 * Keeps a per-chat-room list of extra components to show on that room's chat window, and tells
 * that room's listeners when a component is added or removed. getDefault returns one shared
 * instance, taken from the global Lookup when an implementation is registered and otherwise a
 * built-in one backed by weak maps. ChatHistoryPanel registers on it while shown and rebuilds its
 * add-on area on every event.
 */
package com.dalnono.elnero.chat.box;

import com.dalnono.elnero.chatapi.ChatRoom;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.openide.util.Lookup;

/**
 * This is used to display message panels on the ChatWindow of a chat room.
 *
 */
public abstract class ChatWindowAddOns
{
    /**
     * In the built-in implementation, added events carry the component as the new value and
     * removed events carry it as the old value.
     */
    public static final String PROP_ADDED = "chatWindowAddOnAdded";
    public static final String PROP_REMOVED = "chatWindowAddOnRemoved";

    private static ChatWindowAddOns _default;

    /**
     * Resolved on the first call and cached; registrations made after that are not picked up.
     */
    public static ChatWindowAddOns getDefault()
    {
        if (_default == null)
        {
            _default = Lookup.getDefault().lookup(ChatWindowAddOns.class);
            if (_default == null)
            {
                _default = new Default();
            }
        }
        return _default;
    }
    
    public abstract void add(ChatRoom chatRoom, Component messagePanel);
    public abstract void remove(ChatRoom chatRoom, Component messagePanel);
    public abstract Collection<Component> get(ChatRoom chatRoom);
    
    public abstract void addPropertyChangeListener(ChatRoom chatRoom, PropertyChangeListener l);
    public abstract void removePropertyChangeListener(ChatRoom chatRoom, PropertyChangeListener l);

    private static class Default extends ChatWindowAddOns
    {
        /**
         * Weak keys: an entry becomes eligible for removal once its room is no longer reachable
         * elsewhere.
         */
        private Map<ChatRoom, List<Component>> _addOns = new WeakHashMap<ChatRoom, List<Component>>();
        private Map<ChatRoom, List<PropertyChangeListener>> _listeners = new WeakHashMap<ChatRoom, List<PropertyChangeListener>>();

        /**
         * Creates the room's list on first use; the same component may be added twice, and each
         * add fires an event.
         */
        public void add(ChatRoom chatRoom, Component component)
        {
            List<Component> addOns = _addOns.get(chatRoom);
            if(addOns == null)
            {
                addOns = new ArrayList<Component>();
                _addOns.put(chatRoom, addOns);
            }
            addOns.add(component);
            fireAdded(chatRoom, component);
        }

        /**
         * Fires a removed event whenever the room has a list, even if the component was not in it;
         * a room never added to fires nothing.
         */
        public void remove(ChatRoom chatRoom, Component component)
        {
            List<Component> addOns = _addOns.get(chatRoom);
            if(addOns != null)
            {
                addOns.remove(component);
                fireRemoved(chatRoom, component);
            }
        }

        /**
         * Returns a read-only view of the live list, so later adds show through it; a room with no
         * list gets an empty list.
         */
        public Collection<Component> get(ChatRoom chatRoom)
        {
            List<Component> addOns = _addOns.get(chatRoom);
            return addOns != null ? Collections.unmodifiableList(addOns) : Collections.EMPTY_LIST;
        }

        /**
         * A listener registered twice is kept twice and is then called twice per event.
         */
        public void addPropertyChangeListener(ChatRoom chatRoom, PropertyChangeListener l)
        {
            List<PropertyChangeListener> listeners = _listeners.get(chatRoom);
            if(listeners == null)
            {
                listeners = new ArrayList<PropertyChangeListener>();
                _listeners.put(chatRoom, listeners);
            }
            listeners.add(l);
        }

        public void removePropertyChangeListener(ChatRoom chatRoom, PropertyChangeListener l)
        {
            List<PropertyChangeListener> listeners = _listeners.get(chatRoom);
            if(listeners != null)
            {
                listeners.remove(l);
            }
        }

        /**
         * Listeners are called synchronously on the caller's thread, in registration order.
         */
        private void fireAdded(ChatRoom chatRoom, Component component)
        {
            List<PropertyChangeListener> listeners = _listeners.get(chatRoom);
            if(listeners != null)
            {
                for (PropertyChangeListener l : listeners)
                {
                    l.propertyChange(new PropertyChangeEvent(this, ChatWindowAddOns.PROP_ADDED, null, component));
                }
            }
        }

        private void fireRemoved(ChatRoom chatRoom, Component component)
        {
            List<PropertyChangeListener> listeners = _listeners.get(chatRoom);
            if (listeners != null)
            {
                for (PropertyChangeListener l : listeners)
                {
                    l.propertyChange(new PropertyChangeEvent(this, ChatWindowAddOns.PROP_REMOVED, component, null));
                }
            }
        }
    }

}
