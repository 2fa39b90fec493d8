/*
 * Filters a transaction batch against the current graph, walking its transactions in order and
 * copying survivors into a new batch with the same description and significance. Each transaction
 * may be trimmed by GraphTransactionHelper. Two flags record whether a delete or an add has
 * appeared earlier in the batch, and they change how later transactions are filtered.
 */
package com.dalnono.elnero.collab.graph;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.ui.graph.transactions.GraphOperation;
import com.dalnono.elnero.ui.graph.transactions.GraphTransaction;
import com.dalnono.elnero.ui.graph.transactions.GraphTransactionBatch;
import com.dalnono.elnero.ui.graph.transactions.GraphTransactionHelper;

/**
 * Strips from a transaction batch the adds of items that already exist and
 * the deletes and updates of items that are missing from the graph.
 */
public class AddDeleteConflictResolver {
    public static GraphTransactionBatch resolve(GraphID graphID, GraphTransactionBatch batch) {
        GraphTransactionBatch resolved = new GraphTransactionBatch(batch.getDescription(), batch.isSignificant());
        
        // Once set, a flag stays set for the rest of the batch, so it tracks any earlier
        // transaction, not only the previous one.
        boolean isDelete = false;
        boolean isAdd = false;
        for (GraphTransaction transaction : batch.getTransactions()) {
            GraphTransaction t = transaction;
            
            if(transaction.getOperation() == GraphOperation.Delete) {
                isDelete = true;
                t = GraphTransactionHelper.removeMissing(graphID, transaction);
            }else if(transaction.getOperation() == GraphOperation.Add) {
                isAdd = true;
                // After an earlier delete in the batch, adds pass unfiltered, so an add that
                // re-creates items targeted by that delete is not stripped just because they exist
                // now.
                if(!isDelete) {
                    t = GraphTransactionHelper.removeExisting(graphID, transaction);
                }
            }else if(transaction.getOperation() == GraphOperation.Update) {
                // After an earlier add, updates pass unfiltered, so updates to items the batch
                // itself adds are kept even though those items are not in the graph yet.
                if(!isAdd) {
                    t = GraphTransactionHelper.removeMissing(graphID, transaction);
                }
            }
            
            // Other operations pass unchanged, and a transaction left with no entity and no link
            // IDs is dropped, so a fully conflicting batch becomes empty.
            if(!t.getEntityIDs().isEmpty() || !t.getLinkIDs().isEmpty()) {
                resolved.add(t);
            }
        }
        
        return resolved;
    }
}
