package com.dalnono.elnero.chatapi.msg;

import com.dalnono.elnero.chatapi.ChatRoom;
import com.dalnono.elnero.chatapi.user.User;
import com.dalnono.elnero.util.output.OutputMessage;

import java.awt.Color;
import java.util.Collection;
import java.util.Date;

import javax.swing.SwingUtilities;

/**
 * Class that propagates chat messages to all registered chat message handlers.
 */
public class ChatMessagePropagator {
    
    /**
     * Private constructor to prevent instantiation.
     */
    private ChatMessagePropagator() {
    }
    
    /**
     * Passes a chat message to all registered chat message handlers.
     * @param chatRoom the chat room where the message originated.
     * @param user the user who posted the message.
     * @param message the message.
     * @param timeStamp the date and time that the message originated.
     */
    public static void chatMessage(final ChatRoom chatRoom, final User user, final OutputMessage message, final Date timeStamp) {
        // Handlers always run on the event dispatch thread; called from that thread they run at
        // once, otherwise later and asynchronously.
        runInEDT(new Runnable() {
            public void run() {
                // The handler list is read when the runnable runs, not when the message was
                // posted, so handlers registered in between also receive it.
                Collection<ChatMessageHandler> handlers = ChatMessageHandlerRegistry.getDefault().getAll();
                for(ChatMessageHandler handler : handlers) { 
                    // An exception from one handler stops delivery to the handlers after it.
                    handler.chatMessage(chatRoom, user, message, timeStamp);
                }
            }
        });
    }
    
            
    /**
     * Passes a log message to all registered chat message handlers.
     * @param chatRoom the chat room where the message originated.
     * @param level the level of the message.
     * @param message the message.
     * @param timeStamp the date and time this message originated.
     */
    public static void logMessage(final ChatRoom chatRoom, final LogMessageLevel level, final OutputMessage message, final Date timeStamp) {
        runInEDT(new Runnable() {
            public void run() {
                Collection<ChatMessageHandler> handlers = ChatMessageHandlerRegistry.getDefault().getAll();
                for(ChatMessageHandler handler : handlers) { 
                    handler.logMessage(chatRoom, level, message, timeStamp);
                }
            }
        });
    }
    
    /**
     * Passes a log message to all registered chat message handlers.
     * @param chatRoom the chat room where the message originated.
     * @param level the level of the message.
     * @param message the message.
     * @param timeStamp the date and time this message originated.
     * @param color the colour of the message.
     */
    public static void logMessage(final ChatRoom chatRoom, final LogMessageLevel level, final OutputMessage message, final Color color, final Date timeStamp) {
        runInEDT(new Runnable() {
            public void run() {
                Collection<ChatMessageHandler> handlers = ChatMessageHandlerRegistry.getDefault().getAll();
                for(ChatMessageHandler handler : handlers) { 
                    handler.logMessage(chatRoom, level, message, color, timeStamp);
                }
            }
        });
    }
    
    private static void runInEDT(Runnable runnable) {
        // Running directly on the event dispatch thread keeps messages posted from it in order
        // with no extra queuing.
        if(SwingUtilities.isEventDispatchThread())
            runnable.run();
        else
            SwingUtilities.invokeLater(runnable);
    }
}
