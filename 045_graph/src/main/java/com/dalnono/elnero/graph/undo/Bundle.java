package com.dalnono.elnero.graph.undo;

import org.openide.util.NbBundle;

class Bundle {

    /**
     * Reads the undo depth text from the resource bundle; UndoRedoModel decodes it as an integer.
     */
    static java.lang.String UndoDepth() {
        return NbBundle.getMessage(Bundle.class, "UndoDepth");
    }

    private Bundle() {
    }
}
