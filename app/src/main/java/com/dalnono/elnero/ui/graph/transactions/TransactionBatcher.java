/*
 * Collects transactions added on the Swing event thread and passes them to the GraphTransactor as
 * one batch on a later turn of that thread. The first add after a flush creates the pending list
 * and posts the Batcher with invokeLater; further adds before it runs only append. The Batcher
 * wraps the list in a significant batch described by the subclass, hands it over, and clears the
 * list.
 */
package com.dalnono.elnero.ui.graph.transactions;

import com.dalnono.elnero.ui.graph.transacting.GraphTransactor;
import com.dalnono.elnero.util.SimilarStrings;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

public abstract class TransactionBatcher {
    private static final Logger LOG = Logger.getLogger(TransactionBatcher.class.getName());
    private final GraphTransactor _transactor;
    /**
     * Null between batches. A non-null list means a flush is already queued.
     */
    private List<GraphTransaction> _transactions;
    private final Batcher _batcher;
    
    public TransactionBatcher(GraphTransactor transactor) {
        _transactor = transactor;
        _batcher = new Batcher();
    }
    
    /**
     * Off the event thread this throws IllegalStateException before anything is appended.
     */
    public void addTransaction(GraphTransaction transaction, GraphTransaction inverseTransaction) {
        LOG.log(Level.FINE, "Add: {0}", transaction);
        preTransactionAdded();
        _transactions.add(transaction);
    }
    
    private void preTransactionAdded() {
        if(!SwingUtilities.isEventDispatchThread()) {
            throw new IllegalStateException("Must be called from EDT");
        }
        
        // the first transaction of a new batch schedules the flush on the EDT
        if(_transactions == null) {
            _transactions = new ArrayList<GraphTransaction>();
            scheduleBatching();
        }
    }
    
    private void scheduleBatching() {
        LOG.fine("Schedule batching");
        SwingUtilities.invokeLater(_batcher);
    }
    
    protected abstract SimilarStrings getDescription();
    
    protected class Batcher implements Runnable {        
        @Override
        public void run() {
            LOG.fine("Batching");
            GraphTransactionBatch batch = new GraphTransactionBatch(getDescription(), true);
            for(GraphTransaction transaction : _transactions) {
                batch.add(transaction);
            }
            
            _transactor.doTransactions(batch);
            // Clearing the list makes the next add start and schedule a fresh batch.
            _transactions = null;
        }
    }
}
