/*
 * Relays connection-setup progress from a graph chat room to a background worker's progress
 * display and, when the chat filter allows it, to the room's chat log. The shown percentage never
 * goes backwards: each progress call is clamped to the last value, and the two-argument form
 * reuses that value. Cancellation is read straight from the worker handle, and debug text goes to
 * both the class logger and the filtered chat log.
 */
package com.dalnono.elnero.collab.ui;

import com.dalnono.elnero.chatapi.conn.ConnectionInitiationCallback;
import com.dalnono.elnero.chatapi.msg.ChatMessagePropagator;
import com.dalnono.elnero.chatapi.msg.LogMessageLevel;
import com.dalnono.elnero.collab.graph.GraphChatRoom;
import com.dalnono.elnero.util.output.OutputMessage;
import com.dalnono.elnero.util.ui.BackgroundWorkerHandle;

import java.util.logging.Logger;

class BackgroundWorkerCallback implements ConnectionInitiationCallback {
    private static final Logger LOG = Logger.getLogger(BackgroundWorkerCallback.class.getName());

    private final BackgroundWorkerHandle _handle;
    private final GraphChatRoom _room;
    /**
     * Highest percent reported so far; starts at 0 and is read and written only inside the
     * synchronized progress methods.
     */
    private int _lastPercent = 0;


    public BackgroundWorkerCallback(GraphChatRoom room, BackgroundWorkerHandle handle) {
        _handle = handle;
        _room = room;
    }

    @Override
    public synchronized void progress(LogMessageLevel level, String message, int percent) {
        // Clamp so a lower value reported after a higher one, e.g. 40 after 60, is still shown and
        // stored as 60.
        if (percent < _lastPercent) {
            percent = _lastPercent;
        }
        log(level, message);
        _handle.progress(message, percent);
        _lastPercent = percent;
    }

    @Override
    public synchronized void progress(LogMessageLevel level, String message) {
        progress(level, message, _lastPercent);
    }

    @Override
    public boolean isCancelled() {
        return _handle.isCancelled();
    }

    @Override
    public void debug(String message) {
        LOG.fine(message);
        log(LogMessageLevel.Debug, message);
    }

    private void log(LogMessageLevel level, String message) {
        // A null room counts as not in debug mode, so Debug messages are then dropped while Info,
        // Warning and Error follow their filter flags.
        if (ChatFilterSettings.isShow(level, _room != null ? _room.isDebugMode() : false)) {
            ChatMessagePropagator.logMessage(_room, level, new OutputMessage(message), MessageColors.getColor(level), null);
        }
    }
}
