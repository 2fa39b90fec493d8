/*
 * Converts between SelectLinksListener objects and the string form carried in chat messages, under
 * the ID "lsel". It writes with TranslatorUtils.fromGuids and parses with
 * TranslatorUtils.toLinkIDs.
 */
package com.dalnono.elnero.collab.ui;

import com.dalnono.elnero.chatapi.ChatRoom;
import com.dalnono.elnero.chatapi.msg.ChatLinkTranslator;
import com.dalnono.elnero.collab.graph.GraphChatRoom;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.util.output.MessageLinkListener;

import java.util.Collection;
import java.util.List;

public class SelectLinksTranslator implements ChatLinkTranslator {
    public static final String ID = "lsel";

    public SelectLinksTranslator() {
    }

    @Override
    public String getID() {
        return ID;
    }    

    @Override
    public String translate(ChatRoom chatRoom, MessageLinkListener listener) {
        // The cast assumes only SelectLinksListener instances reach this translator; any other
        // type throws ClassCastException.
        SelectLinksListener slListener = (SelectLinksListener)listener;
        Collection<LinkID> linkIDs = slListener.getLinkIDs();
        return TranslatorUtils.fromGuids(linkIDs);
    }
    
    @Override
    public MessageLinkListener translate(ChatRoom chatRoom, String guid) {
        MessageLinkListener listener = null;
        
        // Outside a GraphChatRoom there is no graph to select in, so null is returned.
        if(chatRoom instanceof GraphChatRoom){
            List<LinkID> linkIDs = TranslatorUtils.toLinkIDs(guid);
            listener = new SelectLinksListener((GraphChatRoom)chatRoom, linkIDs);
        }
        
        return listener;
    }
}
