/*
 * Supplies a graph name suffix from a chat room, in the form alias@room once the room has a client
 * user.
 */
package com.dalnono.elnero.collab.ui;

import com.dalnono.elnero.chatapi.ChatRoom;
import com.dalnono.elnero.chatapi.user.User;
import com.dalnono.elnero.ui.graph.data.GraphNameSuffixProvider;

import org.openide.nodes.Node;

public class GraphNameSuffixCookie implements GraphNameSuffixProvider, Node.Cookie {
    private ChatRoom _chatRoom;

    public GraphNameSuffixCookie(ChatRoom chatRoom) {
        _chatRoom = chatRoom;
    }
    
    @Override
    public String getGraphNameSuffix() {
        String roomName = _chatRoom.getName();
        User user = _chatRoom.getClientUser();

        String name = roomName;
        // With alias "ann" in room "ops" the suffix is "ann@ops"; with no user it is just "ops".
        if(user != null) {
            name = String.format("%s@%s", user.getAlias(), name);
        }
        return name;
    }
}
