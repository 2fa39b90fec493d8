/*
 * Locates the registered manager that creates and returns the undo models for each graph.
 */
package com.dalnono.elnero.graph.undo;

import com.dalnono.elnero.core.GraphID;

import org.openide.util.Lookup;

public abstract class UndoRedoManager {

    private static UndoRedoManager _default;
    
    public static UndoRedoManager getDefault() {
        if(_default == null) {
            // The first manager found through the global Lookup is cached and reused for every
            // later call.
            _default = Lookup.getDefault().lookup(UndoRedoManager.class);    
            if(_default == null){
                // No fallback exists, so a missing registration fails here rather than later with
                // a null manager.
                throw new IllegalStateException("No undo redo manager found.");
            }
        }
        return _default;
    }

    public abstract UndoRedoModel create(GraphID graph);
    
    public abstract UndoRedoModel get(GraphID graph);
}
