/*
 * Builds one collection-node view per requested graph ID; constructing that view may throw
 * GraphStoreException while it wires its stores to the graph.
 */
package com.dalnono.elnero.graph.store.views.collect;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.view.GraphStoreView;
import com.dalnono.elnero.graph.store.view.GraphStoreViewFactory;

public class CollectionViewFactory extends GraphStoreViewFactory {

    public CollectionViewFactory(){
        super();
    }

    public GraphStoreView create(GraphID graphID) throws GraphStoreException {
        return new CollectionNodeView(graphID);
    }

}
