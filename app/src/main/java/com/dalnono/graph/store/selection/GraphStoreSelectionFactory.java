/*
 * Creates a store-backed GraphStoreSelection for the given graph ID, so callers obtain selections
 * through the GraphSelectionFactory type.
 */
package com.dalnono.graph.store.selection;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.selection.GraphSelection;
import com.dalnono.elnero.graph.selection.GraphSelectionFactory;

public class GraphStoreSelectionFactory extends GraphSelectionFactory {

    @Override
    public GraphSelection create(GraphID graphID) {
        return new GraphStoreSelection(graphID);
    }
}
