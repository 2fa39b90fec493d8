/*
 * Reconnect controller for one chat room, built on AbstractReconnectController. doWork calls the
 * room's reconnect only while its status is Offline, handing it a callback that forwards progress
 * text and percent to the reconnect progress, logs messages into the same room through the chat
 * filter, and reports cancellation from this controller.
 */
package com.dalnono.elnero.collab.ui;

import com.dalnono.elnero.chatapi.ChatRoom;
import com.dalnono.elnero.chatapi.conn.ConnectionInitiationCallback;
import com.dalnono.elnero.chatapi.conn.ConnectionStatus;
import com.dalnono.elnero.chatapi.msg.ChatMessagePropagator;
import com.dalnono.elnero.chatapi.msg.LogMessageLevel;
import com.dalnono.elnero.chatapi.reconnect.AbstractReconnectController;
import com.dalnono.elnero.collab.graph.GraphChatRoom;
import com.dalnono.elnero.util.output.OutputMessage;

public class CollaborationReconnectController extends AbstractReconnectController {

    private ChatRoom _chatRoom;

    public CollaborationReconnectController(ChatRoom chatRoom) {
        _chatRoom = chatRoom;
    }

    public ChatRoom getChatRoom() {
        return _chatRoom;
    }

    @Override
    protected boolean isConnected() {
        // Every status except Offline counts as connected, including Connecting and Disconnecting.
        return ConnectionStatus.Offline != _chatRoom.getConnectionStatus();
    }

    @Override
    protected void doWork() throws Exception {
        ChatRoom chatRoom = getChatRoom();
        // Checks the status again at work time, so a room that is no longer Offline is not
        // reconnected.
        if (ConnectionStatus.Offline == chatRoom.getConnectionStatus()) {
            chatRoom.reconnect(new ReconnectCallback());
        }
    }

    private class ReconnectCallback implements ConnectionInitiationCallback {

        @Override
        public void progress(LogMessageLevel level, String message, int percent) {
            // The text is set and logged first through the two-argument form, then the percent is
            // applied.
            progress(level, message);
            getReconnectProgress().setProgress(percent);
        }

        @Override
        public void progress(LogMessageLevel level, String message) {
            getReconnectProgress().setProgressText(message);
            log(level, message);
        }

        @Override
        public boolean isCancelled() {
            return CollaborationReconnectController.this.isCancelled();
        }

        @Override
        public void debug(String message) {
            // Debug text goes to standard output and, if debug mode is on, to the chat log.
            System.out.println(message);
            log(LogMessageLevel.Debug, message);
        }

        private void log(LogMessageLevel level, String message){
            if(ChatFilterSettings.isShow(level, isDebugMode())) {
                ChatMessagePropagator.logMessage(getChatRoom(), level, new OutputMessage(message), MessageColors.getColor(level),
                        null);
            }
        }

        /**
         * Only a GraphChatRoom can be in debug mode; for any other room Debug messages are
         * filtered out.
         */
        private boolean isDebugMode() {
            if (_chatRoom instanceof GraphChatRoom)
                return ((GraphChatRoom) _chatRoom).isDebugMode();
            return false;
        }
    }
}
