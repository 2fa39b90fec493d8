/*
 * Declares the per-graph transactor: doTransactions runs a batch, commits it only when an inverse
 * batch comes back, and returns that inverse to the caller.
 */
package com.dalnono.elnero.ui.graph.transacting;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.ui.graph.transactions.GraphTransactionBatch;

public abstract class GraphTransactor {
    public GraphTransactionBatch doTransactions(GraphTransactionBatch batch){
        GraphTransactionBatch inverseBatch = executeTransactions(batch);
        // A null inverse leaves nothing to pair the batch with, so commit and listener
        // notification are skipped.
        if(inverseBatch != null){
            commitTransactions(batch, inverseBatch);
        }
        
        return inverseBatch;
    }
    
    public abstract GraphID getGraphID();
    public abstract GraphTransactionBatch executeTransactions(GraphTransactionBatch batch);
    public abstract void commitTransactions(GraphTransactionBatch batch, GraphTransactionBatch inverseBatch);
    
    public abstract int reserve();
    
    public abstract void addGraphTransactorListener(GraphTransactorListener l);
    public abstract void removeGraphTransactorListener(GraphTransactorListener l);
}
