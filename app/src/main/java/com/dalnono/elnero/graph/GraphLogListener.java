/*
 * Callback that receives each message logged for a graph, with that graph's ID.
 */
package com.dalnono.elnero.graph;

import com.dalnono.elnero.core.GraphID;

import java.util.EventListener;

public interface GraphLogListener extends EventListener{
    void logMessage(GraphID graphID, String msg);
}
