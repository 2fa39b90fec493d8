/*
 * Finds a user string for a graph, given its ID, its data object or the graph object. It asks each
 * GraphUserProvider from the global lookup in turn and takes the first non-null answer. Nothing is
 * cached, and the lookup is repeated on every call. A null argument, or no provider answering,
 * gives an empty string.
 */
package com.dalnono.elnero.ui.graph;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.ui.graph.data.GraphDataObject;
import com.dalnono.elnero.ui.graph.data.GraphDataUtils;

import org.openide.util.Lookup;

import dalrarel.A.A.D;

public class GraphUser {

    public static String getUser(GraphID graphID) {
        String user = "";
        if (graphID != null) {
            // The graph-object overload resolves to a data object the same way, and a null data
            // object also falls through to the empty string.
            user = getUser( GraphDataUtils.getGraphDataObject(graphID) );
        }
        return user;
    }

    public static String getUser(GraphDataObject gdo) {
        String user = "";
        if( gdo != null ) {
            for (GraphUserProvider provider : Lookup.getDefault().lookupAll(GraphUserProvider.class)) {
                String providerType = provider.getUser(gdo);
                if (providerType != null) {
                    user = providerType;
                    break;
                }
            }
        }
        return user;
    }

    public static String getUser(D graph) {
        String user = "";
        if(graph!=null) {
            user = getUser( GraphDataUtils.getGraphDataObject(graph) );
        }
        return user;
    }
}
