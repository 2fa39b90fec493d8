package com.dalnono.elnero.transform.runner.api;

import com.dalnono.elnero.transform.runner.api.impl.DefaultTransformResultHandler;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.openide.util.Lookup;

/**
 * Takes the graph results of running transforms into their target graphs. Listeners hear
 * PROP_TRANSFORMS_FINISHED, with the run context as new value, once a transform's results are in.
 */
public abstract class TransformResultHandler {
    public static final String PROP_TRANSFORMS_FINISHED = "propTransformsFinished";
    private static TransformResultHandler _default;
    /**
     * Listeners belong to this handler instance; TransformsRunContext fires through getDefault().
     */
    private final PropertyChangeSupport _changeSupport = new PropertyChangeSupport(this);

    /**
     * Looks up the Lookup once and caches the result. When no handler is registered it falls back
     * to DefaultTransformResultHandler. Synchronized so that only one instance is made.
     */
    public static synchronized TransformResultHandler getDefault() {
        if (_default == null) {
            _default = Lookup.getDefault().lookup(TransformResultHandler.class);
            if (_default == null) {
                _default = new DefaultTransformResultHandler();
            }
        }
        return _default;
    }

    public abstract void updateGraph(TransformRunContext ctx, TransformResult result);

    public void fireTransformFinished(TransformRunContext ctx) {
        // The old value is null, so the event fires every time, even for a context that was
        // already reported.
        _changeSupport.firePropertyChange(PROP_TRANSFORMS_FINISHED, null, ctx);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        _changeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        _changeSupport.removePropertyChangeListener(listener);
    }
}
