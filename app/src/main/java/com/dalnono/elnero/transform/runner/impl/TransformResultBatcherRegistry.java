/*
 * Hands out one result batcher per graph, kept in that graph's user data under the batcher class
 * name as key. forGraph creates a DefaultTransformResultBatcher the first time a graph asks, and
 * returns the stored one after that. The constructor's lifecycle listener tells an existing
 * batcher when its graph is closing. The lookup there passes false and tolerates a null result, so
 * closing a graph that never got a batcher does nothing.
 */
package com.dalnono.elnero.transform.runner.impl;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.GraphFreezableRegistry;
import com.dalnono.elnero.graph.GraphLifeCycleManager;
import com.dalnono.elnero.graph.GraphUserData;
import com.dalnono.elnero.transform.runner.api.impl.TransformResultBatcher;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class TransformResultBatcherRegistry extends GraphFreezableRegistry {
    public TransformResultBatcherRegistry() {
        GraphLifeCycleManager.getDefault().addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                GraphID graphID = (GraphID) evt.getNewValue();
  
                // Only the closing event is acted on; the batcher hears of it while the graph is
                // still open, before it is gone.
                if ("graphClosing".equals(evt.getPropertyName())) {
                    GraphUserData gud = GraphUserData.forGraph(graphID, false);
                    if(gud != null) {
                        // Same key string as forGraph, so both sides reach the same stored
                        // batcher.
                        String key = TransformResultBatcher.class.getName();
                        TransformResultBatcher batcher = (TransformResultBatcher) gud.get(key);
                        if (batcher != null) {
                            batcher.onGraphClosed();
                        }
                    }
                }
            }
        });
    }

    @Override
    public TransformResultBatcher forGraph(GraphID graphID) {
        GraphUserData gud = GraphUserData.forGraph(graphID);
        String key = TransformResultBatcher.class.getName();
        TransformResultBatcher batcher = (TransformResultBatcher) gud.get(key);
        // A batcher is created lazily, on first request per graph, and then reused for every later
        // call with that graph.
        if (batcher == null) {
            batcher = new DefaultTransformResultBatcher(graphID);
            gud.put(key, batcher);
        }
        return batcher;
    }

}
