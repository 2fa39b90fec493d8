/*
 * Decides which received transaction batches are applied locally, taking into account the batches
 * this client has sent. None applies every remote batch and drops echoes of its own. Default
 * records each outgoing batch by sequence number. When a remote batch arrives, it asks the
 * detector which pending outgoing batches conflict with it and marks them. When its own batch
 * comes back, it may apply nothing, replay the batch if unknown, or re-issue its conflict-capable
 * transactions as a "[resolved]" batch if marked. The synchronized methods share the outgoing map,
 * and reset empties it.
 */
package com.dalnono.elnero.collab.graph;

import com.dalnono.elnero.ui.graph.transactions.GraphTransaction;
import com.dalnono.elnero.ui.graph.transactions.GraphTransactionBatch;
import com.dalnono.elnero.util.SimilarStrings;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

abstract class TransactionConflictResolver {
    public abstract GraphTransactionBatch outgoing(GraphTransactionBatch out);

    /**
     * Returns the batches to apply for one received batch, and an empty array means nothing is
     * applied. isMine tells whether the batch is this client's own batch coming back. Resolution
     * batches are added to updateModifiedList.
     */
    public abstract GraphTransactionBatch[] incoming(GraphTransactionBatch in, String otherUserName, boolean isMine, Date timestamp, List<GraphTransactionBatch> updateModifiedList);

    public abstract void reset();

    public static final class None extends TransactionConflictResolver {
        @Override
        public GraphTransactionBatch outgoing(GraphTransactionBatch out) {
            return out;
        }

        @Override
        public GraphTransactionBatch[] incoming(GraphTransactionBatch in, String otherUserName, boolean isMine, Date timestamp, List<GraphTransactionBatch> updateModifiedList) {
            if (isMine) {
                return new GraphTransactionBatch[0];
            } else {
                return new GraphTransactionBatch[] {in};
            }
        }

        @Override
        public void reset() {
        }
    }

    public static class Default extends TransactionConflictResolver {
        /**
         * Holds pending outgoing batches keyed by sequence number. An entry stays from outgoing
         * until its echo reaches incoming or reset runs. A later batch with the same number
         * replaces the earlier one.
         */
        private Map<Integer, TransactionMarker> _outgoing = new HashMap<>();
        private TransactionConflictDetector _conflictDetector;
        private final LogCallback _log;

        public Default(TransactionConflictDetector detector, LogCallback log) {
            _conflictDetector = detector;
            _log = log;
        }

        @Override
        public synchronized GraphTransactionBatch outgoing(GraphTransactionBatch out) {
            TransactionMarker sequence = new TransactionMarker(out);
            _outgoing.put(out.getSequenceNumber(), sequence);
            return out;
        }

        @Override
        public synchronized GraphTransactionBatch[] incoming(GraphTransactionBatch in, String name, boolean isMine, Date timestamp, List<GraphTransactionBatch> updateModifiedList) {
            if(isMine) {
                // Removing the entry means each echo is matched at most once. A second echo with
                // the same number takes the replay branch.
                TransactionMarker out = _outgoing.remove(in.getSequenceNumber());
                if(out == null) {
                    //This transaction is an old transaction reapplying
                    _log.log(String.format("Reapplying own transaction \"%s\"", in.getDescription().getStringOne()), timestamp);
                    // Unknown sequence numbers are replayed as a fresh copy of the batch. This
                    // includes batches sent before a reset.
                    return new GraphTransactionBatch[]{createReplay(in)};
                } else {
                    // A marked batch had a remote batch that conflicts with it arrive while it was
                    // still pending. Its conflict-capable transactions are therefore applied again
                    // after the remote one. An unmarked echo needs nothing applied.
                    if(out.isConflicted()) {
                        _log.log(String.format("Resolving conflict on \"%s\"", out.getTransaction().getDescription().getStringOne()), timestamp);
                        GraphTransactionBatch batch = createResolution(out.getTransaction());
                        // The resolution batch is also appended to the caller's list, so that list
                        // must accept additions.
                        updateModifiedList.add(batch);
                        return new GraphTransactionBatch[]{batch};
                    } else {
                        return new GraphTransactionBatch[0];
                    }
                }
            } else {
                //Check for conflict between new remote transaction and own transactions
                markConflicts(in, _outgoing.values(), name, timestamp);

                return new GraphTransactionBatch[] {in};
            }
        }

        private void markConflicts(GraphTransactionBatch in, Collection<TransactionMarker> out, String name, Date timestamp) {
            for (TransactionMarker marker : out) {
                // Markers that are already conflicted are skipped, so each one is logged once and
                // is not checked again.
                if(!marker.isConflicted()) {
                    if (_conflictDetector.haveConflict(in, marker.getTransaction())) {
                        _log.log(String.format("Conflict detected between \"%s\" from %s and my \"%s\"", in.getDescription().getStringOne(), name, marker.getTransaction().getDescription().getStringOne()), timestamp);
                        marker.markConflicted();
                    }
                }
            }
        }

        /**
         * Copies the description parts and every transaction into a new batch with the same
         * significance.
         */
        private GraphTransactionBatch createReplay(GraphTransactionBatch in) {
            SimilarStrings description = in.getDescription();
            GraphTransactionBatch out = new GraphTransactionBatch(
                    new SimilarStrings(
                            description.getFormatString(),
                            description.getOneArgs(),
                            description.getTwoArgs()
                    ),
                    in.isSignificant(),
                    new GraphTransaction[]{});
            for (GraphTransaction t : in.getTransactions()) {
                out.add(t);
            }
            return out;
        }

        /**
         * Keeps only transactions whose operation can conflict. For example, a batch of three
         * transactions that includes one non-conflicting operation yields two. The format string
         * gets a " [resolved]" suffix.
         */
        private GraphTransactionBatch createResolution(GraphTransactionBatch in) {
            SimilarStrings description = in.getDescription();
            GraphTransactionBatch out = new GraphTransactionBatch(
                    new SimilarStrings(
                            description.getFormatString() + " [resolved]",
                            description.getOneArgs(),
                            description.getTwoArgs()
                    ),
                    in.isSignificant(),
                    new GraphTransaction[]{});
            for (GraphTransaction t : in.getTransactions()) {
                if(t.getOperation().canConflict()) {
                    out.add(t);
                }
            }
            return out;
        }

        @Override
        public synchronized void reset() {
            _outgoing.clear();
        }
    }

    /**
     * Pairs an outgoing batch with a flag that is set once any remote batch conflicts with it. The
     * flag is never cleared.
     */
    private static class TransactionMarker {
        private GraphTransactionBatch _transaction;
        private boolean _conflicted = false;

        public TransactionMarker(GraphTransactionBatch transaction) {
            _transaction = transaction;
        }

        public GraphTransactionBatch getTransaction() {
            return _transaction;
        }

        public boolean isConflicted() {
            return _conflicted;
        }

        public void markConflicted() {
            _conflicted = true;
        }
    }
}
