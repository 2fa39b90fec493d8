package com.dalnono.elnero.graph.undo;

import com.dalnono.elnero.ui.graph.transactions.GraphTransactionBatch;

/**
 * Gives access to the forward and inverse batches of a command so they can be read or replaced.
 */
public interface UndoRedoBatches {
    /**
     * Get the modifications to execute when the command is done.
     * @return The do batch.
     */
    GraphTransactionBatch getDoBatch();

    /**
     * Set the modifications to execute when the command is done.
     * @param batch The do batch.
     */
    void setDoBatch(GraphTransactionBatch batch);

    
    /**
     * Get the modifications to execute on the undo.
     * @return The undo batch.
     */
    GraphTransactionBatch getUndoBatch();

    /**
     * Set the modifications to execute on the undo.
     * @param batch The undo batch.
     */
    void setUndoBatch(GraphTransactionBatch batch);
}
