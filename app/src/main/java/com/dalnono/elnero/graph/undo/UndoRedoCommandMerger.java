/*
 * Plugin hook that may fold a new command into the undo stack; returning true means it was
 * absorbed.
 */
package com.dalnono.elnero.graph.undo;

import java.util.Deque;

public interface UndoRedoCommandMerger {

    boolean merge(Deque<IndexedCommand> stack, Command cmd, Integer execIndex);    
}
