/*
 * Resolves one shared executor that performs a command's undo or redo, so the executing strategy
 * can be plugged in.
 */
package com.dalnono.elnero.graph.undo;

import org.openide.util.Lookup;

public abstract class UndoRedoExecutor {

    private static UndoRedoExecutor _default;
    
    public static UndoRedoExecutor getDefault() {
        // Resolves once through the global Lookup, falls back to the default executor, and then
        // keeps that instance for later calls.
        if(_default == null) {
            _default = Lookup.getDefault().lookup(UndoRedoExecutor.class);    
            if(_default == null){
                _default = new DefaultUndoRedoExecutor();
            }
        }
        return _default;
    }
    
    public abstract void undo(Command cmd);

    public abstract void redo(Command cmd);
}
