package com.dalnono.elnero.transform.runner.api;

import org.openide.util.Lookup;

/**
 * Chooses the adapter that runs a transform from its run context (server, protocol).
 */
public abstract class TransformAdapterFactory {

    /**
     * Null when no factory is registered; there is no fallback.
     */
    public static TransformAdapterFactory getDefault() {
        return Lookup.getDefault().lookup(TransformAdapterFactory.class);
    }

    public abstract TransformAdapter get(TransformRunContext ctx);
}
