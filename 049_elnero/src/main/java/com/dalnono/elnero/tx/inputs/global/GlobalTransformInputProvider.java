package com.dalnono.elnero.tx.inputs.global;

import org.openide.util.Lookup;

/**
 * Gathers the inputs that transforms share (API keys and the like); while updates are paused,
 * a batch of transform changes does not make it gather them again change by change.
 */
public abstract class GlobalTransformInputProvider {

    /**
     * Without a registered provider there are no global inputs, so there is nothing to update.
     */
    public static GlobalTransformInputProvider getDefault() {
        GlobalTransformInputProvider provider = Lookup.getDefault().lookup(GlobalTransformInputProvider.class);
        if (provider == null) {
            provider = new GlobalTransformInputProvider() {
                @Override
                public void pauseUpdates() {
                }

                @Override
                public void resumeUpdates() {
                }
            };
        }
        return provider;
    }

    public abstract void pauseUpdates();

    /**
     * Gathers the inputs once if the transforms changed while paused.
     */
    public abstract void resumeUpdates();
}
