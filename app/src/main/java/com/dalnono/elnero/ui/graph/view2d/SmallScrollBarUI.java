/*
 * Darcula scroll bar UI drawn 4 pixels thick. Swing's look-and-feel machinery builds an instance
 * through the static createUI.
 */
package com.dalnono.elnero.ui.graph.view2d;

import com.bulenkov.darcula.ui.DarculaScrollBarUI;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

public class SmallScrollBarUI extends DarculaScrollBarUI {

    public static ComponentUI createUI(JComponent c) {
        return new SmallScrollBarUI();
    }

    protected int getThickness() {
        return 4;
    }
}
