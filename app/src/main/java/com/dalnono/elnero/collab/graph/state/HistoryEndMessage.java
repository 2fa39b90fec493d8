package com.dalnono.elnero.collab.graph.state;

/**
 * Signal under the "history-done" action with no body; a participant sends it to itself, so its
 * arrival follows all room history delivered before it.
 */
class HistoryEndMessage extends SignalMessage {

    public final static String ACTION = "history-done";

    private HistoryEndMessage(Type type) {
        super(type, ACTION);
    }

    public static HistoryEndMessage create() {
        // Sent as a request; only its arrival order matters, as it carries no body.
        return new HistoryEndMessage(Type.Request);
    }

    /**
     * Action and body are ignored; the received type is kept as it is.
     */
    public static SignalMessage parse(Type type, String action, String body) {
        return new HistoryEndMessage(type);
    }
}
