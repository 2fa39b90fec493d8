package com.dalnono.elnero.collab.ui;

import com.dalnono.elnero.chat.box.ChatWindowAddOns;
import com.dalnono.elnero.chatapi.ChatRoom;
import com.dalnono.elnero.chatapi.reconnect.ReconnectProgress;
import com.dalnono.elnero.chatapi.reconnect.ReconnectState;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingUtilities;

/**
 * Shows a reconnect bar in the room's chat window while its reconnect controller is reconnecting or
 * waiting to, and takes it away when that ends.
 */
class ReconnectAddOnDisplayer implements PropertyChangeListener {
    private final ChatRoom _room;
    private ReconnectWaitPanel _panel;

    ReconnectAddOnDisplayer(ChatRoom room) {
        _room = room;
    }

    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
        // Events may come on any thread; _panel is only touched on the event thread, so it needs
        // no lock.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // The event source must be a ReconnectProgress.
                update((ReconnectProgress) evt.getSource());
            }
        });
    }

    private void update(ReconnectProgress progress) {
        ReconnectState state = progress.getState();
        // NONE takes the bar away; a repeated NONE does nothing.
        if (state == ReconnectState.NONE) {
            if (_panel != null) {
                ChatWindowAddOns.getDefault().remove(_room, _panel);
                _panel = null;
            }
            return;
        }
        // The bar is added once; later events only change its text.
        if (_panel == null) {
            _panel = new ReconnectWaitPanel(new ReconnectCallback() {
                @Override
                public void reconnect() {
                    // Looked up on each click; ReconnectControllers gives the same controller for
                    // the room.
                    ReconnectControllers.get(_room).start();
                }
            }, ReconnectControllers.get(_room));
            ChatWindowAddOns.getDefault().add(_room, _panel);
        }
        _panel.setDescription(state == ReconnectState.WAITING
                ? String.format("%s: retrying in %d s", progress.getDescription(), progress.getWaitSeconds())
                : String.format("%s: %s", progress.getDescription(), progress.getProgressText()));
    }
}
