package com.dalnono.elnero.chatapi.msg;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.openide.util.Lookup;

/**
 * Registry for chat message handlers.
 *
 * @see ChatMessageHandler
 */
public abstract class ChatMessageHandlerRegistry {
    private static ChatMessageHandlerRegistry _default;
    
    public synchronized static ChatMessageHandlerRegistry getDefault() {
        if(_default == null) {
            // A registry in the default lookup takes precedence; otherwise a simple list-backed
            // registry is created once and cached.
            _default = Lookup.getDefault().lookup(ChatMessageHandlerRegistry.class);
            if(_default == null)
                _default = new DefaultChatMessageHandlerRegistry();
        }
        return _default;
    }
    
    /**
     * Register a chat message handler.
     * @param handler the handler to register.
     */
    public abstract void add(ChatMessageHandler handler);
    
    /**
     * Unregister a chat message handler.
     * @param handler the handler to unregister.
     */
    public abstract void remove(ChatMessageHandler handler);
    
    /**
     * Returns the registered chat message handlers.
     * @return the registered chat message handlers.
     */
    public abstract Collection<ChatMessageHandler> getAll();
    
    /**
     * Default implementation of the chat message handler registry.
     */
    private static class DefaultChatMessageHandlerRegistry extends ChatMessageHandlerRegistry {

        private List<ChatMessageHandler> _handlers;
        
        public DefaultChatMessageHandlerRegistry() {
            // Not synchronized; add, remove and iteration are expected to happen on the event
            // dispatch thread, as they do in ChatMessagePropagator.
            _handlers = new ArrayList<ChatMessageHandler>();
        }
        
        public void add(ChatMessageHandler handler) {
            // Duplicates are not checked, so a handler added twice is called twice per message.
            _handlers.add(handler);
        }

        public void remove(ChatMessageHandler handler) {
            // Removes only one occurrence of a handler that was added more than once.
            _handlers.remove(handler);
        }

        public Collection<ChatMessageHandler> getAll() {
            // A read-only view, not a copy: changing the registry while iterating this view throws
            // ConcurrentModificationException.
            return Collections.unmodifiableList(_handlers);
        }
    }
}
