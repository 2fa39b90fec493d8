/*
 * Records each transaction batch committed on one graph's transactor as a command in that graph's
 * undo model. Undo and redo replay the stored batches through the same transactor. initialize
 * attaches a transactor listener and a lifecycle listener. On graphClosing the transactor listener
 * is detached. On graphClosed the lifecycle listener removes itself and the graph ID is cleared,
 * so every later lookup yields null. A flag shared by the listener and its commands keeps replayed
 * batches from being recorded again.
 */
package com.dalnono.elnero.graph.undo;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.GraphLifeCycleManager;
import com.dalnono.elnero.ui.graph.transacting.GraphTransactor;
import com.dalnono.elnero.ui.graph.transacting.GraphTransactorListener;
import com.dalnono.elnero.ui.graph.transacting.GraphTransactorRegistry;
import com.dalnono.elnero.ui.graph.transactions.GraphTransactionBatch;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class TransactorUndoRedoManager {

    /**
     * Batches with exactly this description are never recorded, so the initial graph sync cannot
     * be undone.
     */
    public static final String INITIAL_GRAPH_MSG = "Initial graph sync";
    /**
     * This is cleared on graphClosed; getUndoRedo and getTransactor return null from then on.
     */
    private GraphID _graphID;
    private GraphTransactorListener _transactorListener;

    public TransactorUndoRedoManager(GraphID graphID) {
        _graphID = graphID;
    }

    /**
     * Each call creates and registers a fresh pair of listeners, so it is meant to run once per
     * graph right after construction.
     */
    public void initialize() {
        GraphTransactor transactor = getTransactor();
        _transactorListener = new TransactorListener();
        transactor.addGraphTransactorListener(_transactorListener);
        GraphLifeCycleManager.getDefault().addPropertyChangeListener(new GraphCloseListener());
    }

    private UndoRedoModel getUndoRedo() {
        return _graphID == null ? null : GraphViewUndoRedoManager.getDefault().get(_graphID);
    }
    
    private GraphTransactor getTransactor() {
        GraphTransactor transactor = null;
        if (_graphID != null) {
            transactor = GraphTransactorRegistry.getDefault().get(_graphID);
        }
        return transactor;
    }

    private class GraphCloseListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Events for other graphs are ignored. The transactor listener is removed on closing,
            // while the transactor can still be looked up. The remaining teardown waits for the
            // closed event.
            if (evt.getNewValue().equals(_graphID)) {
                if ("graphClosing".equals(evt.getPropertyName())) {
                    GraphTransactor transactor = getTransactor();
                    transactor.removeGraphTransactorListener(_transactorListener);
                } else if ("graphClosed".equals(evt.getPropertyName())) {
                    GraphLifeCycleManager.getDefault().removePropertyChangeListener(this);
                    _transactorListener = null;
                    _graphID = null;
                }
            }
        }
    }

    private class TransactorListener implements GraphTransactorListener {

        /**
         * Set only while a command replays a batch. transactionsDone fires for that replay too,
         * and the flag stops it from being pushed as a new undo step.
         */
        private boolean _isExecuting = false;

        public void transactionsDone(GraphTransactionBatch batch, GraphTransactionBatch inverseBatch) {
            // Skips replays and the initial sync batch. It also records nothing if the graph has
            // no model yet or its transactor is gone.
            if (!_isExecuting && !INITIAL_GRAPH_MSG.equals(batch.getDescription().getStringOne())) {
                UndoRedoModel undoRedo = getUndoRedo();
                if (undoRedo != null) {
                    GraphTransactor transactor = getTransactor();
                    if (transactor != null) {
                        // The number is read before the batches are rebuilt. The new batch objects
                        // have their sequence numbers cleared, and the original number is passed
                        // to store next to the command.
                        Integer sequenceNumber = batch.getSequenceNumber();
                        batch = new GraphTransactionBatch(batch);
                        inverseBatch = new GraphTransactionBatch(inverseBatch);

                        batch.setSequenceNumber(null);
                        inverseBatch.setSequenceNumber(null);
                        TransactionCommand cmd = new TransactionCommand(transactor, batch, inverseBatch);
                        undoRedo.store(cmd, sequenceNumber);
                    }
                }

            }
        }

        /**
         * execute replays the forward batch and undo replays the inverse batch, both through the
         * graph's current transactor. The description and significance both come from the forward
         * batch. As an inner class it shares the enclosing listener's _isExecuting flag.
         */
        public class TransactionCommand extends Command implements UndoRedoBatches {

            private GraphTransactionBatch _doTransactions;
            private GraphTransactionBatch _undoTransactions;

            public TransactionCommand(GraphTransactor transactor, GraphTransactionBatch doTransactions, GraphTransactionBatch undoTransactions) {
                _doTransactions = doTransactions;
                _undoTransactions = undoTransactions;
            }

            @Override
            public GraphTransactionBatch getDoBatch() {
                return _doTransactions;
            }

            @Override
            public void setDoBatch(GraphTransactionBatch batch) {
                _doTransactions = batch;
            }

            @Override
            public GraphTransactionBatch getUndoBatch() {
                return _undoTransactions;
            }

            @Override
            public void setUndoBatch(GraphTransactionBatch batch) {
                _undoTransactions = batch;
            }

            public void execute() {
                doBatch(_doTransactions);
            }

            public void undo() {
                doBatch(_undoTransactions);
            }

            @Override
            public String getDescription() {
                return _doTransactions.getDescription().getStringOne();
            }

            @Override
            public boolean isSignificant() {
                return _doTransactions.isSignificant();
            }

            private void doBatch(GraphTransactionBatch batch) {
                // Suppresses recording of the replayed batch; it is reset even if doTransactions
                // throws.
                _isExecuting = true;
                try {
                    // After graphClosed clears the graph ID this is null, and the replay silently
                    // does nothing.
                    GraphTransactor transactor = getTransactor();
                    if (transactor != null) {
                        transactor.doTransactions(batch);
                    }
                } finally {
                    _isExecuting = false;
                }
            }
        }
    }
}
