/*
 * Fallback executor that calls the command's own undo and execute directly.
 */
package com.dalnono.elnero.graph.undo;

public class DefaultUndoRedoExecutor extends UndoRedoExecutor {
    @Override
    public void undo(Command cmd) {
        cmd.undo();
    }

    @Override
    public void redo(Command cmd) {
        cmd.execute();
    }
}
