package com.dalnono.elnero.collab.ui;

import com.dalnono.elnero.chatapi.ChatRoom;
import com.dalnono.elnero.chatapi.reconnect.ReconnectController;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * One reconnect controller per chat room, made on first use.
 */
public class ReconnectControllers {
    private static final Map<ChatRoom, ReconnectController> _controllers = new WeakHashMap<ChatRoom, ReconnectController>();

    /**
     * Synchronized so two callers for one room get the same controller; WeakHashMap is not
     * thread-safe on its own.
     */
    public static synchronized ReconnectController get(ChatRoom chatRoom) {
        ReconnectController controller = _controllers.get(chatRoom);
        if (controller == null) {
            controller = new CollaborationReconnectController(chatRoom);
            _controllers.put(chatRoom, controller);
        }
        return controller;
    }
}
