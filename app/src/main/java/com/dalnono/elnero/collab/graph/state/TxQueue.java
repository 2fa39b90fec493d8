/*
 * Collects outgoing traffic instead of sending it. Each sendPayload call appends a recipient and
 * body entry in call order, duplicates included. updateStatus keeps only the latest presence and
 * message. getPayloads returns the list itself, so removals through its iterator change the queue.
 * clear empties the entries and restores the starting offline status.
 */
package com.dalnono.elnero.collab.graph.state;

import com.dalnono.elnero.collab.CollaborationException;
import com.dalnono.elnero.collab.ParticipantPresence;
import com.dalnono.elnero.collab.TxHandler;

import java.util.ArrayList;
import java.util.Collection;

class TxQueue implements TxHandler {

    /**
     * Starts as Offline, and clear sets it back to Offline, so reading it after clear gives
     * Offline rather than the last update.
     */
    private ParticipantPresence _lastPresence = ParticipantPresence.Offline;
    private String _lastStatus;
    private ArrayList<Entry> _payloads = new ArrayList<Entry>();

    @Override
    public void sendPayload(String to, String xml) throws CollaborationException {
        _payloads.add(new Entry(to, xml));
    }

    @Override
    public void updateStatus(ParticipantPresence presence, String message) throws CollaborationException {
        _lastPresence = presence;
        _lastStatus = message;
    }

    public ParticipantPresence getLastPresence() {
        return _lastPresence;
    }

    public String getLastStatus() {
        return _lastStatus;
    }

    public Collection<Entry> getPayloads() {
        return _payloads;
    }

    public void clear() {
        _payloads.clear();
        _lastStatus = null;
        _lastPresence = ParticipantPresence.Offline;
    }

    public static class Entry {

        private String _to;
        private String _body;

        /**
         * The constructor is private, so entries are created only by sendPayload.
         */
        private Entry(String to, String body) {
            _to = to;
            _body = body;
        }

        public String getTo() {
            return _to;
        }

        public String getBody() {
            return _body;
        }
    }
}
