/*
 * Keeps one GraphMetadata object per graph in that graph's GraphUserData, keyed by the
 * GraphMetadata class name. get creates the object on first use, and set replaces it, so later get
 * calls return whatever set stored.
 */
package com.dalnono.elnero.ui.graph.metadata;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.GraphUserData;
import com.dalnono.elnero.graph.metadata.GraphMetadata;
import com.dalnono.elnero.graph.metadata.GraphMetadataManager;

/**
 * Manages getting and setting graph metadata.
 *
 */
public class DefaultGraphMetadataManager extends GraphMetadataManager
{
    @Override
    public GraphMetadata get(GraphID graphID)
    {
        GraphUserData data = GraphUserData.forGraph(graphID);
        String key = GraphMetadata.class.getName();
        GraphMetadata metadata = (GraphMetadata)data.get(key);
        
        // A graph with no metadata yet gets an empty GraphMetadataImpl. It is stored at once, so
        // repeated calls return the same object and edits made to it persist.
        if(metadata == null)
        {
            metadata = new GraphMetadataImpl();
            data.put(key, metadata);
        }
        return metadata;
    }

    public void set(GraphID graphID, GraphMetadata metadata)
    {
        if(metadata == null)
        {
            throw new IllegalArgumentException("Metadata may not be null");
        }
        GraphUserData data = GraphUserData.forGraph(graphID);
        String key = GraphMetadata.class.getName();
        data.put(key, metadata);
    }
}
