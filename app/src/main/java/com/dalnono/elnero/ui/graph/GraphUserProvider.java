/*
 * Contract queried by GraphUser; a null return lets the next provider answer.
 */
package com.dalnono.elnero.ui.graph;

import com.dalnono.elnero.ui.graph.data.GraphDataObject;

public interface GraphUserProvider {
    String getUser(GraphDataObject graphDataObject);
}
