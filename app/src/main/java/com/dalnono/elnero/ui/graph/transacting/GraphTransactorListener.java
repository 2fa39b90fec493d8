/*
 * Receives each committed batch together with the inverse batch that undoes it.
 */
package com.dalnono.elnero.ui.graph.transacting;

import com.dalnono.elnero.ui.graph.transactions.GraphTransactionBatch;

import java.util.EventListener;

public interface GraphTransactorListener extends EventListener{
    public void transactionsDone(GraphTransactionBatch batch, GraphTransactionBatch inverseBatch);
}
