/*
 * Keeps one TransactionGeneralBatcher per graph, stored in that graph's GraphUserData under the
 * class name and created on first request. The method is synchronized, so concurrent first calls
 * create only one instance.
 */
package com.dalnono.elnero.ui.graph.transactions;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.GraphUserData;

public class TransactionGeneralBatcherRegistry {
    public static synchronized TransactionGeneralBatcher get(GraphID graphID) {
        GraphUserData gud = GraphUserData.forGraph(graphID);
        String key = TransactionGeneralBatcher.class.getName();
        TransactionGeneralBatcher batcher = (TransactionGeneralBatcher) gud.get(key);
        if(batcher == null) {
            batcher = new TransactionGeneralBatcher(graphID);
            gud.put(key, batcher);
        }
        return batcher;
    }
}
