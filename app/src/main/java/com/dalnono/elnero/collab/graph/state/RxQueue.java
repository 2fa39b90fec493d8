/*
 * A buffering RxHandler that stores received payloads and participant events instead of acting on
 * them, so they can be drained later through payloads and participantEvents. Log messages are
 * dropped.
 */
package com.dalnono.elnero.collab.graph.state;

import com.dalnono.elnero.chatapi.msg.LogMessageLevel;
import com.dalnono.elnero.collab.CollaborationException;
import com.dalnono.elnero.collab.ParticipantEvent;
import com.dalnono.elnero.collab.Payload;
import com.dalnono.elnero.collab.PayloadCollection;
import com.dalnono.elnero.collab.RxHandler;

import java.util.Collection;
import java.util.LinkedList;

class RxQueue implements RxHandler {

    private PayloadCollection.List _payloads;
    private LinkedList<ParticipantEvent> _participantEvents;

    public RxQueue() {
        _payloads = new PayloadCollection.List();
        _participantEvents = new LinkedList<ParticipantEvent>();
    }

    @Override
    public void payloadsReceived(PayloadCollection payloads) {
        _payloads.addAll(payloads);
    }

    public void add(Payload payload) {
        _payloads.add(payload);
    }

    @Override
    public void showMessage(LogMessageLevel level, String message) {
        //ignore the message
    }

    @Override
    public void participantEventReceived(ParticipantEvent event) throws CollaborationException {
        _participantEvents.add(event);
    }

    public PayloadCollection payloads() {
        // Returns the live list, not a copy.
        return _payloads;
    }

    /**
     * The payload list is replaced, so a collection obtained earlier from payloads keeps its old
     * contents. The participant event list, by contrast, is emptied in place, so an earlier
     * reference sees it empty.
     */
    public void clear() {
        _payloads = new PayloadCollection.List();
        _participantEvents.clear();
    }

    public Collection<ParticipantEvent> participantEvents() {
        return _participantEvents;
    }
}
