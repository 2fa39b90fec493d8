package com.dalnono.elnero.detailview.inspect;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.GraphLifeCycleManager;

import java.util.HashMap;
import java.util.Map;

/**
 * One inspector per open graph, dropped when the graph closes.
 */
public class InspectorRegistry {
    private static final Map<GraphID, Inspector> _inspectors = new HashMap<GraphID, Inspector>();

    static {
        // The listener is added once, when this class is first loaded.
        GraphLifeCycleManager.getDefault().addPropertyChangeListener(evt -> {
            if ("graphClosed".equals(evt.getPropertyName())) {
                synchronized (_inspectors) {
                    // The event's new value must be the GraphID used as the map key, or nothing is
                    // removed. A later forGraph call creates a fresh inspector.
                    _inspectors.remove(evt.getNewValue());
                }
            }
        });
    }

    public static Inspector forGraph(GraphID graphID) {
        synchronized (_inspectors) {
            // This is done under the lock so that two callers asking for one graph share a single
            // inspector.
            return _inspectors.computeIfAbsent(graphID, Inspector::new);
        }
    }
}
