/*
 * Contract consulted by GraphType; returning null passes the question on to the next provider.
 */
package com.dalnono.elnero.ui.graph;

import com.dalnono.elnero.ui.graph.data.GraphDataObject;

public interface GraphTypeProvider {
    String getType(GraphDataObject graphDataObject);
}
