package com.dalnono.elnero.transform.runner.api;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkEntityIDs;
import com.dalnono.elnero.transform.api.TransformMessage;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One update from a running transform: messages, a result graph with the outputs of each input
 * entity, progress, or completion. Progress is -1 when none was reported. An error ends the run; a
 * non-interrupting error is only reported.
 */
public class TransformResult {
    /**
     * Shared by every caller of empty(). No factory method changes it; only the static block below
     * marks it complete.
     */
    private static final TransformResult EMPTY = new TransformResult();
    private List<TransformMessage> _messages;
    private ElneroEntity _inputEntity;
    private GraphID _graphID;
    private int _entityCount;
    /**
     * Stays -1 unless info(message, progress), complete or progress sets it.
     */
    private int _lastProgress = -1;
    private String _lastProgressMessage;
    private boolean _transformComplete;
    /**
     * Immutable empty collections by default, so these getters never return null, even when
     * progress() is given nulls.
     */
    private Map<EntityID, List<EntityID>> _inputToOutputEntities = Collections.emptyMap();
    private Set<ElneroEntity> _removedEntities = Collections.emptySet();
    private Map<ElneroLink, LinkEntityIDs> _removedLinks = Collections.emptyMap();

    static {
        // An empty result still ends the run.
        EMPTY._transformComplete = true;
    }

    public List<TransformMessage> getMessages() {
        // Null for progress and empty results, which carry no messages.
        return _messages;
    }

    /**
     * The input entity the messages are about, null when they are about the whole run.
     */
    public ElneroEntity getInputEntity() {
        return _inputEntity;
    }

    public GraphID getGraphID() {
        return _graphID;
    }

    public int getEntityCount() {
        return _entityCount;
    }

    public int getLastProgress() {
        return _lastProgress;
    }

    public String getLastProgressMessage() {
        return _lastProgressMessage;
    }

    public boolean transformComplete() {
        return _transformComplete;
    }

    public Map<EntityID, List<EntityID>> getInputToOutputEntities() {
        return _inputToOutputEntities;
    }

    public Set<ElneroEntity> getRemovedEntities() {
        return _removedEntities;
    }

    public Map<ElneroLink, LinkEntityIDs> getRemovedLinks() {
        return _removedLinks;
    }

    public static TransformResult empty() {
        return EMPTY;
    }

    public static TransformResult message(TransformMessage message) {
        // The singleton list is immutable, so handlers cannot add to it.
        return messages(Collections.singletonList(message));
    }

    public static TransformResult messages(List<TransformMessage> messages) {
        return messages(messages, null);
    }

    public static TransformResult messages(List<TransformMessage> messages, ElneroEntity inputEntity) {
        TransformResult result = new TransformResult();
        result._messages = messages;
        result._inputEntity = inputEntity;
        return result;
    }

    public static TransformResult info(String message) {
        // A plain info message carries no progress; getLastProgress stays -1.
        return message(new TransformMessage(new Date(), TransformMessage.Severity.Info, message));
    }

    public static TransformResult info(String message, boolean log) {
        return message(new TransformMessage(new Date(), TransformMessage.Severity.Info, message, log));
    }

    public static TransformResult info(String message, int progress) {
        TransformResult result = info(message);
        result._lastProgress = progress;
        result._lastProgressMessage = message;
        return result;
    }

    public static TransformResult warning(String message) {
        return message(new TransformMessage(new Date(), TransformMessage.Severity.Warning, message));
    }

    public static TransformResult error(Exception ex) {
        // Only the exception's message is kept, and it may be null.
        return error(ex.getMessage());
    }

    public static TransformResult error(String message) {
        return error(message, TransformMessage.DEFAULT_CODE);
    }

    public static TransformResult error(String message, int code) {
        // The only difference from a non-interrupting error is that the run is marked complete.
        TransformResult result = nonInterruptingError(message, code);
        result._transformComplete = true;
        return result;
    }

    public static TransformResult nonInterruptingError(String message) {
        return nonInterruptingError(message, TransformMessage.DEFAULT_CODE);
    }

    public static TransformResult nonInterruptingError(String message, int code) {
        return message(new TransformMessage(new Date(), TransformMessage.Severity.Error, message, code));
    }

    public static TransformResult complete(String message) {
        // Completion reports 100 as progress, with the message as the progress message.
        TransformResult result = info(message, 100);
        result._transformComplete = true;
        return result;
    }

    public static TransformResult progress(String message, int progress, GraphID graphID, int entityCount, boolean complete, Map<EntityID, List<EntityID>> inputToOutputEntities) {
        // Without removed entities or links, those getters return empty collections.
        return progress(message, progress, graphID, entityCount, complete, inputToOutputEntities, null, null);
    }

    public static TransformResult progress(String message, int progress, GraphID graphID, int entityCount, boolean complete, Map<EntityID, List<EntityID>> inputToOutputEntities,
            Set<ElneroEntity> removedEntities, Map<ElneroLink, LinkEntityIDs> removedLinks) {
        // A progress result has no messages: getMessages returns null.
        TransformResult result = new TransformResult();
        result._lastProgressMessage = message;
        result._lastProgress = progress;
        result._graphID = graphID;
        result._entityCount = entityCount;
        result._transformComplete = complete;
        // Null arguments keep the empty defaults.
        if (inputToOutputEntities != null) {
            result._inputToOutputEntities = inputToOutputEntities;
        }
        if (removedEntities != null) {
            result._removedEntities = removedEntities;
        }
        if (removedLinks != null) {
            result._removedLinks = removedLinks;
        }
        return result;
    }

    @Override
    public String toString() {
        // A message-only result prints as "-1 null".
        return _lastProgress + " " + _lastProgressMessage;
    }
}
