package com.dalnono.elnero.chatapi.msg;

import com.dalnono.elnero.chatapi.ChatRoom;
import com.dalnono.elnero.util.output.MessageLinkListener;

/**
 * Translates to and from object links.
 */
public interface ChatLinkTranslator {
    /**
     * Returns the ID of this chat link translator.
     * @return the ID of this chat link translator.
     */
    public String getID();
    
    /**
     * Translates from the object link to a string that can be sent to the chat room.
     * @param chatRoom the chatRoom where the string will be sent.
     * @param messageLinkObject the chat link object.
     * @return the transformed object.
     */
    public String translate(ChatRoom chatRoom, MessageLinkListener messageLinkObject);
    
    /**
     * Translates from a string from the chat room to an object link for the message.
     * @param chatRoom the chat room where the message originated.
     * @param link the link from the chat room.
     * @return the object link.
     */
    public MessageLinkListener translate(ChatRoom chatRoom, String link);
}
