/*
 * Carries one report from a running transform: messages, an optional graph, progress figures and a
 * completion flag. Instances come from the static factories, each setting only some fields; the
 * rest stay null, with progress at -1 and completion false. The error factories and empty() mark
 * the transform complete, while progress() lets the caller decide.
 */
package com.dalnono.elnero.transform.descriptor.adapter;

import com.dalnono.elnero.graph.ElneroGraph;
import com.dalnono.elnero.transform.api.TransformMessage;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public class TransformResult {
    private List<TransformMessage> _messages;
    private ElneroGraph _graph;
    /**
     * -1 means no progress figure was supplied; message(), messages() and the one-argument info()
     * leave it that way.
     */
    private int _lastProgress = -1;
    private String _lastProgressMessage;
    private boolean _transformComplete = false;
    /**
     * One shared instance, so every call to empty() returns the same object; the static block sets
     * its completion flag once.
     */
    private static TransformResult EMPTY;

    public List<TransformMessage> getMessages() {
        return _messages;
    }

    public int getLastProgress() {
        return _lastProgress;
    }

    public ElneroGraph getGraph() {
        return _graph;
    }
    
    public boolean transformComplete() {
        return _transformComplete;
    }
    
    public static TransformResult message(TransformMessage msg) {
        TransformResult result = new TransformResult();
        result._messages = Collections.singletonList(msg);
        return result;
    }

    public static TransformResult messages(List<TransformMessage> messages) {
        TransformResult result = new TransformResult();
        result._messages = messages;
        return result;
    }
    
    public static TransformResult info(String msgStr) {
        return message(new TransformMessage(new Date(), TransformMessage.Severity.Info, msgStr));
    }
    
    /**
     * Unlike info(String), this records the progress and copies the text into the last progress
     * message, so toString() shows it.
     */
    public static TransformResult info(String msgStr, int progress) {
        TransformResult result = new TransformResult();
        result._messages = Collections.singletonList(new TransformMessage(new Date(), TransformMessage.Severity.Info, msgStr));
        result._lastProgress = progress;
        result._lastProgressMessage = msgStr;
        return result;
    }
    
    /**
     * Passes e.getMessage() through unchanged, so an exception without a message yields a null
     * message text.
     */
    public static TransformResult error(Exception e) {
        return error(e.getMessage());
    }
    
    public static TransformResult error(Exception e, int progress) {
        return error(e.getMessage(), progress);
    }
    
    public static TransformResult error(String msgStr) {
        TransformResult result = message(new TransformMessage(new Date(), TransformMessage.Severity.Error, msgStr));
        result._transformComplete = true;
        return result;
    }
    
    /**
     * The progress here goes into the TransformMessage, not into _lastProgress, which stays -1.
     */
    public static TransformResult error(String msgStr, int progress) {
        TransformResult result = message(new TransformMessage(new Date(), TransformMessage.Severity.Error, msgStr, progress));
        result._transformComplete = true;
        return result;
    }
    
    /**
     * Sets no messages, so getMessages() returns null for this kind of result.
     */
    public static TransformResult progress(String message, int progress, ElneroGraph graph, boolean complete) {
        TransformResult result = new TransformResult();
        result._graph = graph;
        result._lastProgress = progress;
        result._lastProgressMessage = message;
        result._transformComplete = complete;
        return result;
    }
    
    static {
        EMPTY = new TransformResult();
        EMPTY._transformComplete = true;
    }
    
    public static TransformResult empty() {
        return EMPTY;
    }

    public String getLastProgressMessage() {
        return _lastProgressMessage;
    }
    
    @Override
    public String toString() {
        // For example, progress 40 with message "Loading" gives "40 Loading"; a result from
        // message() prints "-1 null".
        return _lastProgress + " " + _lastProgressMessage;
    }
}
