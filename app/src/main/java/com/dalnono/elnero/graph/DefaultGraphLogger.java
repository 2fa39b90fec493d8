/*
 * Logger that stores nothing itself and forwards each message, with its graph ID, to every
 * registered listener in registration order.
 */
package com.dalnono.elnero.graph;

import com.dalnono.elnero.core.GraphID;

import java.util.ArrayList;
import java.util.List;

public class DefaultGraphLogger extends GraphLogger{
    private List<GraphLogListener> _listeners;
    
    public DefaultGraphLogger() {
        _listeners = new ArrayList<GraphLogListener>();
    }

    @Override
    public synchronized void log(GraphID graphID, String msg) {
        fireLogMessage(graphID, msg);
    }

    @Override    
    public synchronized void addGraphLogListener(GraphLogListener listener) {
        _listeners.add(listener);
    }

    @Override
    public synchronized void removeGraphLogListener(GraphLogListener listener) {
        _listeners.remove(listener);
    }
    
    /**
     * Runs only inside the synchronized log, so no other thread can add or remove listeners during
     * the loop; a listener that throws stops delivery to those after it.
     */
    private void fireLogMessage(GraphID graphID, String msg) {
        for(GraphLogListener listener : _listeners){
            listener.logMessage(graphID, msg);
        }
    }
    
}
