/*
 * Decorates entities and links of collaboration graphs with created and modified information
 * through ModifiedHelper. Each call looks up the graph's data object and the chat room cookie in
 * its lookup. When both are found, the local client user's alias and the current time are passed
 * to the helper. Otherwise the item is returned untouched.
 */
package com.dalnono.elnero.collab.graph;

import com.dalnono.elnero.chatapi.ChatRoom;
import com.dalnono.elnero.chatapi.ChatRoomCookie;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.entity.api.EntityDecorator;
import com.dalnono.elnero.entity.api.LinkDecorator;
import com.dalnono.elnero.typing.types.DateTime;
import com.dalnono.elnero.ui.graph.ModifiedHelper;
import com.dalnono.elnero.ui.graph.data.GraphDataObject;
import com.dalnono.elnero.ui.graph.data.GraphDataUtils;

/**
 * Adds "Modified by" and "Created by" to collaboration graphs.
 */
public class ChatPartDecorator implements EntityDecorator, LinkDecorator {
    @Override
    public ElneroEntity decorate(GraphID graphID, ElneroEntity entity) {
        ChatRoom chatRoom = toChatRoom(graphID);
        // A null room means the graph has no data object or no chat room cookie, and the entity is
        // returned as given.
        if(chatRoom != null){
            entity = decorate(entity, chatRoom);
        }
        return entity;
    }

    @Override
    public ElneroLink decorate(GraphID graphID, ElneroLink link) {
        ChatRoom chatRoom = toChatRoom(graphID);
        if(chatRoom != null){
            link = decorate(link, chatRoom);
        }
        return link;
    }

    /**
     * The result is null as soon as any step is missing: no graph data object, no cookie in its
     * lookup, or a null room from the cookie.
     */
    private ChatRoom toChatRoom(GraphID graphID) {
        ChatRoom chatRoom = null;
        GraphDataObject gdo = GraphDataUtils.getGraphDataObject(graphID);
        if(gdo != null){
            ChatRoomCookie cookie = gdo.getLookup().lookup(ChatRoomCookie.class);
            if(cookie != null){
                chatRoom = cookie.getChatRoom();
            }
        }
        return chatRoom;
    }

    private ElneroEntity decorate(ElneroEntity entity, ChatRoom chatRoom) {
        // A fresh timestamp is taken for each decorated item, so items decorated in turn may carry
        // slightly different times.
        DateTime now = new DateTime();
        String alias = chatRoom.getClientUser().getAlias();

        ModifiedHelper.addCreatedAndModifiedIfMissing(entity, alias, now);

        // The same entity reference that was passed in is returned, with whatever the helper added
        // to it.
        return entity;
    }

    private ElneroLink decorate(ElneroLink link, ChatRoom chatRoom) {
        DateTime now = new DateTime();
        String alias = chatRoom.getClientUser().getAlias();
        // Uses the same alias and current-time inputs as the entity case.
        ModifiedHelper.addCreatedAndModifiedIfMissing(link, alias, now);
        return link;
    }
}
