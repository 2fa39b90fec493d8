/*
 * Supplies localized strings for the undo package, each read by key through NbBundle from the
 * package's message bundle.
 */
package com.dalnono.elnero.graph.undo;

import org.openide.util.NbBundle;

class Bundle {

    static java.lang.String UndoDepth() {
        return NbBundle.getMessage(Bundle.class, "UndoDepth");
    }

    static String CTL_UndoStackAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_UndoStackAction");
    }

    static String CTL_UndoStackTopComponent() {
        return NbBundle.getMessage(Bundle.class, "CTL_UndoStackTopComponent");
    }

    static String HINT_UndoStackTopComponent() {
        return NbBundle.getMessage(Bundle.class, "HINT_UndoStackTopComponent");
    }

    /**
     * The private constructor keeps this holder of static accessors from being instantiated.
     */
    private Bundle() {
    }
}
