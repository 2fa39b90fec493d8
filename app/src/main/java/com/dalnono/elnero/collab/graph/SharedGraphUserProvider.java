/*
 * Looks up the chat room cookie in the graph object's lookup and returns the alias of that room's
 * client user, or null when there is no cookie or no client user.
 */
package com.dalnono.elnero.collab.graph;

import com.dalnono.elnero.chatapi.ChatRoomCookie;
import com.dalnono.elnero.chatapi.user.User;
import com.dalnono.elnero.ui.graph.GraphUserProvider;
import com.dalnono.elnero.ui.graph.data.GraphDataObject;

public class SharedGraphUserProvider implements GraphUserProvider {
    @Override
    public String getUser(GraphDataObject gdo) {
        String user = null;
        ChatRoomCookie cookie = gdo.getLookup().lookup(ChatRoomCookie.class);
        if(cookie != null) {
            User clientUser = cookie.getChatRoom().getClientUser();
            if (clientUser != null) {
                user = clientUser.getAlias();
            }
        }
        return user;
    }
}
