package com.dalnono.elnero.transform.runner.api;

import com.dalnono.elnero.transform.runner.api.impl.DefaultTransformRunner;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.netbeans.api.progress.aggregate.ProgressContributor;
import org.openide.util.Lookup;

/**
 * Used to run a single transform. This is a singleton. Listeners hear PROP_TRANSFORM_STARTED and
 * PROP_TRANSFORM_DONE with the TransformRunnable as new value.
 * 
 */
public abstract class TransformRunner {
    public static final String PROP_TRANSFORM_STARTED = "transform.started";
    public static final String PROP_TRANSFORM_DONE = "transform.done";
    private static TransformRunner _default;
    private final PropertyChangeSupport _changeSupport = new PropertyChangeSupport(this);

    /**
     * Resolved once and cached for the life of the process; synchronized so concurrent first calls
     * share one instance.
     */
    public static synchronized TransformRunner getDefault() {
        if (_default == null) {
            _default = Lookup.getDefault().lookup(TransformRunner.class);
            if (_default == null) {
                _default = new DefaultTransformRunner();
            }
        }
        return _default;
    }

    /**
     * Runs the transform of the context in the background; the returned runnable is the handle for
     * cancel, null when the run is refused.
     */
    public abstract TransformRunnable run(TransformRunContext context, ProgressContributor progress);

    public abstract boolean cancel(TransformRunnable handle);

    public abstract void cancelAll();

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        _changeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        _changeSupport.removePropertyChangeListener(listener);
    }

    protected void fireTransformStarted(TransformRunnable runnable) {
        _changeSupport.firePropertyChange(PROP_TRANSFORM_STARTED, null, runnable);
    }

    protected void fireTransformDone(TransformRunnable runnable) {
        _changeSupport.firePropertyChange(PROP_TRANSFORM_DONE, null, runnable);
    }
}
