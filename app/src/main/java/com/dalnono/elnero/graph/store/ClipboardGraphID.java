/*
 * One GraphID created at class load. GraphStoreCache maps this ID to the clipboard directory.
 */
package com.dalnono.elnero.graph.store;

import com.dalnono.elnero.core.GraphID;

public final class ClipboardGraphID {
    private static final GraphID GRAPH_ID;

    static {
        GRAPH_ID = GraphID.create();
    }

    private ClipboardGraphID(){        
    }
    
    public static GraphID get(){
        return GRAPH_ID;
    }
}
