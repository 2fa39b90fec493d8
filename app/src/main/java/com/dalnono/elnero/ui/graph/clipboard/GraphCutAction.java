package com.dalnono.elnero.ui.graph.clipboard;

/**
 * Cut variant of the shared copy/cut action; true marks that the selection is removed once it is
 * on the clipboard.
 */
public class GraphCutAction extends GraphCopyCutAction {
    public GraphCutAction() {
        // "Cut" is this action's name in the shared copy/cut action.
        super("Cut", true);
    }
}
