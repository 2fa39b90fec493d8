/*
 * Static accessors that look up three localized UI strings by key in this package's resource
 * bundle, using the NetBeans NbBundle lookup.
 */
package com.dalnono.elnero.graph.undo;

import org.openide.util.NbBundle;

class Bundle {
    static String CTL_UndoStackAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_UndoStackAction");
    }
    static String CTL_UndoStackTopComponent() {
        return NbBundle.getMessage(Bundle.class, "CTL_UndoStackTopComponent");
    }
    static String HINT_UndoStackTopComponent() {
        return NbBundle.getMessage(Bundle.class, "HINT_UndoStackTopComponent");
    }
    private Bundle() {
    }
}
