package com.dalnono.elnero.chatapi.msg;

import com.dalnono.elnero.chatapi.ChatRoom;
import com.dalnono.elnero.chatapi.user.User;
import com.dalnono.elnero.util.output.OutputMessage;

import java.awt.Color;
import java.util.Date;

/**
 * Interface for classes that can handle chat messages.
 *
 * @see ChatMessageHandlerRegistry
 */
public interface ChatMessageHandler {
    /**
     * Handle a chat message.
     * @param chatRoom the chat room where the message is received.
     * @param user the user who sent the message.
     * @param message the message.
     * @param timeStamp the date and time of the message.
     */
    public void chatMessage(ChatRoom chatRoom, User user, OutputMessage message, Date timeStamp);
    /**
     * Log messages carry a level instead of a sending user.
     */
    public void logMessage(ChatRoom chatRoom, LogMessageLevel level, OutputMessage message, Date timeStamp);
    /**
     * Same as the other logMessage, with an explicit display colour.
     */
    public void logMessage(ChatRoom chatRoom, LogMessageLevel level, OutputMessage message, Color color, Date timeStamp);
}
