/*
 * Converts between SelectEntitiesListener objects and the string form carried in chat messages,
 * under the ID "esel". Outgoing listeners are written with TranslatorUtils.fromGuids, and incoming
 * strings are parsed back with TranslatorUtils.toEntityIDs.
 */
package com.dalnono.elnero.collab.ui;

import com.dalnono.elnero.chatapi.ChatRoom;
import com.dalnono.elnero.chatapi.msg.ChatLinkTranslator;
import com.dalnono.elnero.collab.graph.GraphChatRoom;
import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.util.output.MessageLinkListener;

import java.util.Collection;
import java.util.List;

public class SelectEntitiesTranslator implements ChatLinkTranslator {
    public static final String ID = "esel";
    
    public SelectEntitiesTranslator() {
    }

    @Override
    public String getID() {
        return ID;
    }    

    @Override
    public String translate(ChatRoom chatRoom, MessageLinkListener listener) {
        // The cast assumes only SelectEntitiesListener instances reach this translator; any other
        // type throws ClassCastException.
        SelectEntitiesListener seListener = (SelectEntitiesListener)listener;
        Collection<EntityID> entityIDs = seListener.getEntityIDs();
        return TranslatorUtils.fromGuids(entityIDs);
    }
    
    @Override
    public MessageLinkListener translate(ChatRoom chatRoom, String guid) {
        MessageLinkListener listener = null;
        
        // Entity selection needs a graph, so a room that is not a GraphChatRoom yields null and
        // the link gets no listener.
        if(chatRoom instanceof GraphChatRoom){
            List<EntityID> entityIDs = TranslatorUtils.toEntityIDs(guid);
            listener = new SelectEntitiesListener((GraphChatRoom)chatRoom, entityIDs); 
        }
        
        return listener;
    }
}
