/*
 * Base for editor actions that follow the chat room of the active window and that room's
 * connection. A change of explorer swaps the listener on the window's ChatRoomCookie lookup
 * result; a change there swaps the connection status listener on the chat room. Each swap, and
 * every status event, ends in onConnectionChanged, where subclasses refresh their state. Enabling
 * and running are passed on to the TopComponent variants.
 */
package com.dalnono.elnero.collab.ui;

import com.dalnono.elnero.chatapi.ChatRoom;
import com.dalnono.elnero.chatapi.ChatRoomCookie;
import com.dalnono.elnero.chatapi.conn.ConnectionStatusEvent;
import com.dalnono.elnero.chatapi.conn.ConnectionStatusListener;
import com.dalnono.elnero.ui.graph.actions.EditorAction;

import org.openide.explorer.ExplorerManager;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.Utilities;
import org.openide.windows.TopComponent;

public abstract class ConnectionAction extends EditorAction {

    /**
     * Lookup result of the current window, kept so its listener can be removed when the window
     * changes; null when there is no window.
     */
    private Lookup.Result<ChatRoomCookie> _result;
    private ChatRoom _chatRoom;
    private ConnectionListener _connListener;
    private ChatRoomCookieLookupListener _lookupListener;
    
    protected abstract boolean isEnabled(TopComponent tc);

    protected abstract void actionPerformed(TopComponent tc);

    @Override
    protected void performAction(ExplorerManager explorer) {
        actionPerformed(getTopComponent());
    }

    /**
     * Returns null when the window is null or has no ChatRoomCookie in its lookup.
     */
    protected ChatRoom getChatRoom(TopComponent tc) {
        ChatRoom chatRoom = null;
        if (tc != null) {
            ChatRoomCookie chatRoomCookie = tc.getLookup().lookup(ChatRoomCookie.class);
            if (chatRoomCookie != null) {
                chatRoom = chatRoomCookie.getChatRoom();
            }
        }
        return chatRoom;
    }

    @Override
    protected boolean isEnabled(ExplorerManager activatedNodes) {
        return isEnabled(getTopComponent());
    }    
    
    @Override
    protected void onExplorerChanged() {
        super.onExplorerChanged();
        
        TopComponent tc = getTopComponent();
        Lookup.Result<ChatRoomCookie> result = tc != null ? tc.getLookup().lookupResult(ChatRoomCookie.class) : null;
        // compareObjects treats two nulls as equal, so nothing is rewired or fired unless the
        // result differs from the stored one.
        if (!Utilities.compareObjects(_result, result)) {
            // The old listener is removed first so that a window which is no longer active cannot
            // keep triggering onChatRoomChanged.
            if (_result != null) {
                _result.removeLookupListener(_lookupListener);
                _lookupListener = null;
            }
            
            _result = result;
            if (_result != null) {
                _lookupListener = new ChatRoomCookieLookupListener();
                _result.addLookupListener(_lookupListener);
            }
            
            onChatRoomChanged();
        }
    }

    protected void onChatRoomChanged() {
        ChatRoom chatRoom = getChatRoom(getTopComponent());
        
        if (!Utilities.compareObjects(_chatRoom, chatRoom)) {
            // Detaching from the previous room before replacing it keeps that room's status events
            // from reaching this action.
            if (_chatRoom != null) {
                _chatRoom.removeConnectionStatusListener(_connListener);
                _connListener = null;
            }
            
            _chatRoom = chatRoom;
            
            if (_chatRoom != null) {
                _connListener = new ConnectionListener();
                _chatRoom.addConnectionStatusListener(_connListener);
            }
            
            onConnectionChanged();
        }
    }

    protected void onConnectionChanged() {
    }

    private class ChatRoomCookieLookupListener implements LookupListener {
        @Override
        public void resultChanged(LookupEvent le) {
            onChatRoomChanged();
        }
    }
    
    private class ConnectionListener implements ConnectionStatusListener {
        @Override
        public void statusChanged(ConnectionStatusEvent evt) {
            onConnectionChanged();
        }
    }    
}
