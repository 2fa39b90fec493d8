/*
 * Keeps the chat box and users windows open only while the registry reports an active chat room. A
 * listener reacts to active-room changes; closing a window records whether it was the selected tab
 * in its mode, and reopening brings it to the front only if it was (or if nothing was recorded).
 * create makes a lazily built shared instance; the constructor registers the listener and closes
 * both windows, since no room is active yet.
 */
package com.dalnono.elnero.collab.ui;

import com.dalnono.elnero.chat.ChatRoomTopComponentRegistry;
import com.dalnono.elnero.chatapi.ChatRoom;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

import org.openide.windows.Mode;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

public class ChatWindowController {
    private static final String TC_CHAT_BOX = "ChatBoxTopComponent";
    private static final String TC_USERS = "UsersTopComponent";
    /**
     * Shared instance set by create; get returns null until create has run.
     */
    private static ChatWindowController _instance;
    private HideShowTCListener _hideShowListener;
    /**
     * Window id to whether that window was the selected tab of its mode when last closed; the
     * value is null when no mode was found.
     */
    private Map<String, Boolean> _topMap;

    public static synchronized ChatWindowController create() {
        if (_instance == null) {
            _instance = new ChatWindowController();
        }
        return _instance;
    }

    public static synchronized ChatWindowController get() {
        return _instance;
    }

    /**
     * Each constructed instance registers its own registry listener, separate from the shared one
     * held by create.
     */
    public ChatWindowController() {
        _topMap = new HashMap<>();
        _hideShowListener = new HideShowTCListener();
        ChatRoomTopComponentRegistry.getDefault().addPropertyChangeListener(_hideShowListener);

        // Passing null closes both windows if they are open, so they start hidden until a room
        // becomes active.
        updateChatBoxWindow(null);
        updateUsersWindow(null);
    }

    public void forceUpdate() {
        ChatRoomTopComponentRegistry registry = ChatRoomTopComponentRegistry.getDefault();
        registry.forceUpdate();
    }

    private void updateChatBoxWindow(ChatRoom chatRoom) {
        TopComponent chatBoxTC = WindowManager.getDefault().findTopComponent(TC_CHAT_BOX);
        // open is true exactly when an active room exists; the room itself is not otherwise used.
        setOpen(chatBoxTC, TC_CHAT_BOX, chatRoom != null);
    }

    private void updateUsersWindow(ChatRoom chatRoom) {
        TopComponent chatBoxTC = WindowManager.getDefault().findTopComponent(TC_USERS);
        setOpen(chatBoxTC, TC_USERS, chatRoom != null);
    }

    /**
     * A null window (id not found by the window manager) is ignored. Opening or closing happens
     * only when the window's opened state differs from what is wanted.
     */
    private void setOpen(TopComponent tc, String id, boolean open) {
        if (tc != null) {
            if (open) {
                if (!tc.isOpened()) {
                    tc.open();
                    Boolean topMost = _topMap.get(id);
                    // Example: a window closed while another tab in its mode was selected is
                    // stored as false and reopens without being brought forward; no entry means it
                    // is shown.
                    if(topMost == null || topMost.booleanValue()) {
                        tc.requestVisible();
                    }
                }
            } else {
                if (tc.isOpened()) {
                    Boolean topMost = null;
                    Mode mode = WindowManager.getDefault().findMode(tc);
                    if(mode != null){
                        // Recorded before close() because after closing the window is no longer
                        // its mode's selected component.
                        topMost = tc.equals(mode.getSelectedTopComponent());
                    }
                    _topMap.put(id, topMost);
                    tc.close();
                }
            }
        }
    }


    private class HideShowTCListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Only active-room changes matter; the current active room is read from the registry
            // rather than from the event.
            if("chatRoomActiveChanged".equals(evt.getPropertyName())) {
                ChatRoom chatRoom = ChatRoomTopComponentRegistry.getDefault().getActiveChatRoom();
                updateChatBoxWindow(chatRoom);
                updateUsersWindow(chatRoom);
            }
        }
    }
}
