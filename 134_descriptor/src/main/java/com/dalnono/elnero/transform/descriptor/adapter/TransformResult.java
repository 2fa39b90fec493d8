/*
 * Holds one update from a running transform: messages, a progress percentage with its text, and
 * possibly a result graph. The static factories fill the private fields directly, since there are
 * no setters, and each factory sets a different subset. Fields a factory skips stay null, or -1
 * for progress.
 */
package com.dalnono.elnero.transform.descriptor.adapter;

import com.dalnono.elnero.graph.ElneroGraph;
import com.dalnono.elnero.transform.api.TransformMessage;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public class TransformResult {
    /**
     * Null for results made by progress() or the bare constructor; messages() stores the caller's
     * list reference as given.
     */
    private List<TransformMessage> _messages;
    /**
     * -1 means no progress was reported; only info(message, progress) and progress() change it.
     */
    private int _lastProgress = -1;
    private String _lastProgressMessage;
    private ElneroGraph _graph;

    public TransformResult() {
    }

    public List<TransformMessage> getMessages() {
        return _messages;
    }

    public int getLastProgress() {
        return _lastProgress;
    }

    public ElneroGraph getGraph() {
        return _graph;
    }

    public static TransformResult message(final TransformMessage msg) {
        TransformResult ret = new TransformResult();
        ret._messages = Collections.singletonList(msg);
        return ret;
    }

    public static TransformResult messages(final List<TransformMessage> msgs) {
        TransformResult ret = new TransformResult();
        ret._messages = msgs;
        return ret;
    }

    public static TransformResult info(String message) {
        return TransformResult.message(new TransformMessage(new Date(), TransformMessage.Severity.Info, message));
    }

    /**
     * Sets both the message list and the progress text, so the same string appears in
     * getMessages() and getLastProgressMessage().
     */
    public static TransformResult info(String message, int progress) {
        TransformResult ret = new TransformResult();
        ret._messages = Collections.singletonList(new TransformMessage(new Date(), TransformMessage.Severity.Info, message));
        ret._lastProgress = progress;
        ret._lastProgressMessage = message;
        return ret;
    }

    public static TransformResult error(Exception ex) {
        return error(ex.getMessage());
    }

    public static TransformResult error(Exception ex, int progress) {
        return error(ex.getMessage(), progress);
    }

    public static TransformResult error(String message) {
        return TransformResult.message(new TransformMessage(new Date(), TransformMessage.Severity.Error, message));
    }

    /**
     * The progress goes into the TransformMessage only; _lastProgress stays -1 and no progress
     * message is set.
     */
    public static TransformResult error(String message, int progress) {
        return TransformResult.message(new TransformMessage(new Date(), TransformMessage.Severity.Error, message, progress));
    }
    
    /**
     * Carries the result graph with no messages, so getMessages() returns null for this result and
     * callers must check for it.
     */
    public static TransformResult progress(final String message, final int percent, final ElneroGraph result) {
        TransformResult ret = new TransformResult();
        ret._graph = result;
        ret._lastProgress = percent;
        ret._lastProgressMessage = message;
        return ret;
    }

    public String getLastProgressMessage() {
        return _lastProgressMessage;
    }

    @Override
    public String toString() {
        // Shows only the progress fields, e.g. info("Loading", 40) gives "40 Loading", while
        // error("x") gives "-1 null".
        return _lastProgress + " " + _lastProgressMessage;
    }
}
