package com.dalnono.elnero.graph;

import com.dalnono.elnero.core.GraphID;

import org.openide.util.Lookup;

/**
 * Per-graph message logger, looked up once and then cached.
 */
public abstract class GraphLogger {
    private static GraphLogger _default;
    
    public static synchronized GraphLogger getDefault(){
        if(_default == null){
            // Falls back to DefaultGraphLogger when Lookup has none, so this never returns null.
            _default = Lookup.getDefault().lookup(GraphLogger.class);
            if(_default == null){
                _default = new DefaultGraphLogger();
            }
        }
        return _default;
    }

    /**
     * Log the message to the specified graph.
     * @param graphID The graph
     * @param msg The message to log
     */
    public abstract void log(GraphID graphID, String msg);

    public abstract void addGraphLogListener(GraphLogListener listener);

    public abstract void removeGraphLogListener(GraphLogListener listener);
    
}
