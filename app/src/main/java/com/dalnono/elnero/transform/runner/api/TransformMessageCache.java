package com.dalnono.elnero.transform.runner.api;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.transform.api.TransformMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.openide.util.NbPreferences;

/**
 * Holds the transform messages shown on the graph, per graph and per entity, and the lifetime
 * after which the message cache manager prunes them. The map is read and changed on the event
 * thread only.
 */
public class TransformMessageCache {
    private static final String MSG_LIFETIME = "elnero.global.transform.messageLifetimeMillis";
    /**
     * Used when the preference is unset: 60000 ms is one minute.
     */
    private static final int DEFAULT_MSG_LIFETIME_MILLIS = 60000;

    private static TransformMessageCache _instance;

    private final Map<GraphID, GraphMessages> _messages = new HashMap<GraphID, GraphMessages>();

    private TransformMessageCache() {
    }

    /**
     * Synchronized, so two first callers cannot create two caches.
     */
    public static synchronized TransformMessageCache getInstance() {
        if (_instance == null) {
            _instance = new TransformMessageCache();
        }
        return _instance;
    }

    /**
     * The live map; callers add, prune and clear it in place.
     */
    public Map<GraphID, GraphMessages> getMessages() {
        // Not synchronized. Only the event-thread rule keeps this map consistent.
        return _messages;
    }

    public int getMessageLifetimeMillis() {
        // Read from the preferences on every call, so a new value takes effect at the next prune
        // without a restart.
        return NbPreferences.forModule(TransformMessageCache.class).getInt(MSG_LIFETIME, DEFAULT_MSG_LIFETIME_MILLIS);
    }

    public void setMessageLifetimeMillis(int millis) {
        NbPreferences.forModule(TransformMessageCache.class).putInt(MSG_LIFETIME, millis);
    }

    /**
     * One graph's messages, keyed by the entity they were reported for.
     */
    public static class GraphMessages extends HashMap<EntityID, List<TransformMessage>> {
    }
}
