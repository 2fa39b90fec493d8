package com.dalnono.elnero.ui.graph;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.openide.windows.TopComponent;

/**
 * Keeps track of the graph view of the topmost graph editor. Fires "topGraphViewChanged" with the
 * old and the new GraphView.
 */
public class TopGraphViewRegistry {
    private static TopGraphViewRegistry _default;

    private final PropertyChangeSupport _changeSupport = new PropertyChangeSupport(this);
    private GraphView _topGraphView;

    /**
     * Created once; it follows the "topmost" changes of the graph editor registry.
     */
    public static synchronized TopGraphViewRegistry getDefault() {
        if (_default == null) {
            final TopGraphViewRegistry registry = new TopGraphViewRegistry();
            // Only "topmost" events are followed. The listener is added once, when the registry is
            // made, and is never removed.
            GraphEditorRegistry.getDefault().addPropertyChangeListener(evt -> {
                if ("topmost".equals(evt.getPropertyName())) {
                    TopComponent tc = (TopComponent) evt.getNewValue();
                    // No topmost editor, or one without a GraphViewCookie, gives a null view.
                    GraphViewCookie cookie = tc == null ? null : tc.getLookup().lookup(GraphViewCookie.class);
                    registry.onTopGraphViewChanged(registry._topGraphView, cookie == null ? null : cookie.getGraphView());
                }
            });
            // Stored only after the listener is added; if GraphEditorRegistry.getDefault throws,
            // nothing is stored and the next call tries again.
            _default = registry;
        }
        return _default;
    }

    public GraphView getTopGraphView() {
        return _topGraphView;
    }

    public void onTopGraphViewChanged(GraphView oldView, GraphView newView) {
        // The field is set before firing, so listeners calling getTopGraphView see the new view.
        _topGraphView = newView;
        _changeSupport.firePropertyChange("topGraphViewChanged", oldView, newView);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        _changeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        _changeSupport.removePropertyChangeListener(listener);
    }
}
