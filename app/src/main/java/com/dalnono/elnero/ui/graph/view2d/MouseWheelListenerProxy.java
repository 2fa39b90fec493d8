/*
 * Takes over mouse-wheel handling for a graph's canvas so that several listeners can be chained
 * with a priority order. The single per-graph instance is created on first request and stored in
 * the graph's user data. On creation it moves the canvas's existing listeners into its own list
 * and registers itself as the only listener. Each event is then passed down that list until one
 * listener consumes it.
 */
package com.dalnono.elnero.ui.graph.view2d;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.GraphUserData;
import com.dalnono.elnero.graph.wrapper.ElneroGraphManager;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;

import dalrarel.A.J.SA;
import dalrarel.A.J.U;

/**
 * Proxy to allow delegating the mouse wheel events to multiple listeners.
 *
 */
public class MouseWheelListenerProxy implements MouseWheelListener {

    private final GraphID _graphID;
    private final List<MouseWheelListener> _delegates;

    /**
     * Synchronized, so two threads cannot both create and install a proxy for the same graph.
     */
    public static synchronized MouseWheelListenerProxy forGraph(GraphID graphID) {
        GraphUserData gud = GraphUserData.forGraph(graphID);
        String key = MouseWheelListenerProxy.class.getName();
        MouseWheelListenerProxy proxy = (MouseWheelListenerProxy) gud.get(key);
        if (proxy == null) {
            proxy = new MouseWheelListenerProxy(graphID);
            gud.put(key, proxy);
        }
        return proxy;
    }

    private MouseWheelListenerProxy(GraphID graphID) {
        _delegates = new ArrayList<MouseWheelListener>();
        _graphID = graphID;
        moveDelegatesToProxy();
    }

    /**
     * Requires the graph's view to exist. The captured listeners keep their original order and sit
     * behind any added later.
     */
    private void moveDelegatesToProxy() {
        SA graph = (SA) ElneroGraphManager.getWrapper(_graphID).getGraph();
        U view = (U) graph.ñ();
        JComponent canvas = view.getCanvasComponent();
        MouseWheelListener[] mouseWheelListeners = canvas.getMouseWheelListeners();
        _delegates.addAll(Arrays.asList(mouseWheelListeners));

        for (MouseWheelListener mouseWheelListener : mouseWheelListeners) {
            canvas.removeMouseWheelListener(mouseWheelListener);
        }
        canvas.addMouseWheelListener(this);
    }

    public void addMouseWheelListener(MouseWheelListener listener) {
        // Inserted at the front, so the most recently added listener sees events first and can
        // consume them before the original canvas listeners.
        _delegates.add(0, listener);
    }

    public void mouseWheelMoved(MouseWheelEvent e) {
        for (MouseWheelListener mouseWheelListener : _delegates) {
            mouseWheelListener.mouseWheelMoved(e);
            // A consumed event is not passed to the remaining listeners.
            if(e.isConsumed()){
                break;
            }
        }
    }
}
