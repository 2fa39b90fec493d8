package com.dalnono.elnero.layout.view.undo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.EntityUpdate;
import com.dalnono.elnero.graph.undo.Command;
import com.dalnono.elnero.graph.undo.IndexedCommand;
import com.dalnono.elnero.graph.undo.UndoRedoBatches;
import com.dalnono.elnero.ui.graph.transactions.GraphTransactionBatch;
import com.dalnono.elnero.ui.graph.transactions.GraphTransactions;
import com.dalnono.elnero.util.SimilarStrings;

import java.awt.Point;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** Layout commands folded into the undo stack by the layout command merger. */
public class LayoutCommandMergerTest {

    @Test
    public void aLayoutOnAnEmptyUndoStackStaysInTheStack() {
        EntityID id = EntityID.create();
        Command layout = new Batches(batch(id, new Point(0, 0)), batch(id, new Point(100, 100)));
        Deque<IndexedCommand> undoStack = new ArrayDeque<>();

        assertTrue(new LayoutCommandMerger().merge(undoStack, layout, 1));
        assertEquals(1, undoStack.size());
        assertSame(layout, undoStack.peekFirst().getCommand());
    }

    private static GraphTransactionBatch batch(EntityID id, Point center) {
        return new GraphTransactionBatch(new SimilarStrings("Layout"), false, GraphTransactions.updateCentersAndPaths(
                List.of(new EntityUpdate(id)), Collections.emptyList(), Map.of("main", Map.of(id, center)), Collections.emptyMap()));
    }

    private static class Batches extends Command implements UndoRedoBatches {
        private GraphTransactionBatch _undo;
        private GraphTransactionBatch _do;

        Batches(GraphTransactionBatch undo, GraphTransactionBatch doBatch) {
            _undo = undo;
            _do = doBatch;
        }

        @Override
        public GraphTransactionBatch getDoBatch() {
            return _do;
        }

        @Override
        public void setDoBatch(GraphTransactionBatch batch) {
            _do = batch;
        }

        @Override
        public GraphTransactionBatch getUndoBatch() {
            return _undo;
        }

        @Override
        public void setUndoBatch(GraphTransactionBatch batch) {
            _undo = batch;
        }

        @Override
        public void execute() {
        }

        @Override
        public void undo() {
        }

        @Override
        public String getDescription() {
            return "Layout";
        }

        @Override
        public boolean isSignificant() {
            return _do.isSignificant();
        }
    }
}
