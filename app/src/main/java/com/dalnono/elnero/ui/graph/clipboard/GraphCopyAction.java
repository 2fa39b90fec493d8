/*
 * Creates a GraphCopyCutAction named "Copy" with its boolean flag set to false.
 */
package com.dalnono.elnero.ui.graph.clipboard;

public class GraphCopyAction extends GraphCopyCutAction {
    public GraphCopyAction() {
        super("Copy", false);
    }
}
