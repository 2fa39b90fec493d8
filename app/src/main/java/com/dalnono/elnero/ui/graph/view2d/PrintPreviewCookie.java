/*
 * Node cookie that lets its holder request a print preview.
 */
package com.dalnono.elnero.ui.graph.view2d;

import org.openide.nodes.Node;

public interface PrintPreviewCookie extends Node.Cookie {
    void printPreview();
}
