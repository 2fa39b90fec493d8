package com.dalnono.elnero.util.ui.components;

import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * A panel that paints no background, so its parent shows through.
 */
public class TransparentPanel extends JPanel {

    public TransparentPanel() {
        setOpaque(false);
    }

    public TransparentPanel(LayoutManager layout) {
        super(layout);
        // Repeated because this constructor does not chain to the no-argument one.
        setOpaque(false);
    }
}
