package com.dalnono.elnero.tx.inputs.global;

import java.util.Collections;

import javax.swing.event.ChangeListener;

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
        // Lookup is asked anew on each call when nothing is registered.
        GlobalTransformInputProvider provider = Lookup.getDefault().lookup(GlobalTransformInputProvider.class);
        if (provider == null) {
            // The fallback has no inputs and never changes, so its listeners are never told
            // anything and pausing does nothing.
            provider = new GlobalTransformInputProvider() {
                @Override
                public GlobalTransformInputs getGlobalInputs() {
                    return new GlobalTransformInputs(Collections.<GlobalTransformInputGroup>emptyList());
                }

                @Override
                public void addChangeListener(ChangeListener listener) {
                }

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

    /**
     * The inputs that the known transforms declare, grouped by the sources that declare them.
     */
    public abstract GlobalTransformInputs getGlobalInputs();

    /**
     * Told when gathering again gives other inputs.
     */
    public abstract void addChangeListener(ChangeListener listener);

    /**
     * Until resumeUpdates, changes of transforms do not make it gather the inputs.
     */
    public abstract void pauseUpdates();

    /**
     * Gathers the inputs once if the transforms changed while paused.
     */
    public abstract void resumeUpdates();
}
