package com.dalnono.elnero.transform.runner.api;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.transform.api.TransformMessage;

import java.util.List;

import org.openide.util.Lookup;

/**
 * Takes the messages a transform returns for an input entity into the TransformMessageCache, so
 * the graph can show them until they expire.
 */
public abstract class TransformMessageCacheManager {

    /**
     * The implementation registered in the global Lookup.
     */
    public static TransformMessageCacheManager getDefault() {
        // Null when no implementation is registered; callers get no default.
        return Lookup.getDefault().lookup(TransformMessageCacheManager.class);
    }

    /**
     * Records the messages the transform in ctx returned for inputEntity.
     */
    public abstract void handle(TransformRunContext ctx, ElneroEntity inputEntity, List<TransformMessage> messages);

    /**
     * Drops every cached message.
     */
    public abstract void clear();
}
