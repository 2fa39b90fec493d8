/*
 * Binds a GraphChatRoom to a graph data object and undoes the binding when that room's chat window
 * goes away. The graph gets a chat room cookie and a name suffix cookie, can no longer be frozen,
 * and refreshes its display name; a listener on the chat window registry then waits for a matching
 * removal.
 */
package com.dalnono.elnero.collab.ui;

import com.dalnono.elnero.chat.ChatRoomTopComponentRegistry;
import com.dalnono.elnero.chatapi.ChatRoom;
import com.dalnono.elnero.chatapi.ChatRoomCookie;
import com.dalnono.elnero.chatapi.session.ChatSessionRegistry;
import com.dalnono.elnero.collab.graph.GraphChatRoom;
import com.dalnono.elnero.ui.graph.GraphTypeChangePropagator;
import com.dalnono.elnero.ui.graph.data.GraphDataObject;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.openide.util.Utilities;
import org.openide.windows.TopComponent;

public class DataObjectUtils {
    public static void attachGraphChatRoom(final GraphDataObject gdo, final GraphChatRoom chatRoom) {
        final ChatRoomCookie chatRoomCookie = new ChatRoomCookie(chatRoom);
        final GraphNameSuffixCookie graphNameSuffixCookie = new GraphNameSuffixCookie(chatRoom);
        gdo.addCookie(chatRoomCookie);
        gdo.addCookie(graphNameSuffixCookie);
        gdo.setCanFreeze(false);
        gdo.updateDisplayName();

        // Detach the chat room from the graph once its chat window is removed
        final PropertyChangeListener listener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                String propName = evt.getPropertyName();

                if ("chatRoomRemoved".equals(propName)) {
                    TopComponent tc = (TopComponent) evt.getNewValue();
                    ChatRoom cr = ChatRoomTopComponentRegistry.getDefault().getChatRoom(tc);
                    // The registry fires for every chat window, so only the window whose room
                    // equals this one tears down the binding; the listener removes itself first,
                    // so the teardown runs once.
                    if (Utilities.compareObjects(chatRoom, cr)) {
                        ChatRoomTopComponentRegistry.getDefault().removePropertyChangeListener(this);
                        ChatSessionRegistry.getDefault().removeChatRoom(chatRoom);

                        gdo.setDisplayNameColor(null);
                        gdo.removeCookie(chatRoomCookie);
                        gdo.removeCookie(graphNameSuffixCookie);
                    }
                }
            }
        };
        
        ChatRoomTopComponentRegistry.getDefault().addPropertyChangeListener(listener);
        // Signals a graph type change once the graph carries the room's cookies.
        GraphTypeChangePropagator.get().fireChange();        
    }
}
