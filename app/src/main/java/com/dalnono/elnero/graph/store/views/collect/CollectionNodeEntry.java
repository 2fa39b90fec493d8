/*
 * Archive entry that stores a graph's collection nodes as "collection-nodes.data" in the given
 * folder. Writing asks the graph's default store view to write its cache. Reading loads the stream
 * into the graph's CollectionNodesSerializer and returns the same GraphID.
 */
package com.dalnono.elnero.graph.store.views.collect;

import com.dalnono.elnero.archive.mtz.Entry;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.view.GraphStoreView;
import com.dalnono.elnero.graph.store.view.GraphStoreViewRegistry;
import com.dalnono.elnero.graph.store.views.impl.CollectionNodesSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CollectionNodeEntry extends Entry<GraphID> {

    public CollectionNodeEntry(GraphID data, String folder) {
        super(data, folder, "collection-nodes.data", "Collection-Nodes");
    }

    @Override
    protected GraphID read(InputStream is) throws IOException {
        GraphID graphID = getData();
        CollectionNodesSerializer ds = CollectionNodesSerializer.getInstance(graphID);
        ds.load(is);
        return graphID;
    }

    @Override
    protected void write(GraphID data, OutputStream os) throws IOException {
        // Uses getData() rather than the data argument to pick the view.
        GraphStoreView defaultView = GraphStoreViewRegistry.getDefault().getDefaultView(getData());
        try {
            defaultView.writeCache(os);
        } catch (GraphStoreException ex) {
            // Wrapped so that store failures surface as the IOException the archive method
            // declares.
            throw new IOException(ex);
        }
    }
}
