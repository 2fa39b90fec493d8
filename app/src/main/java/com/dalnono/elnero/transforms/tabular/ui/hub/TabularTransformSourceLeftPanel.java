/*
 * Transparent JPanel used as the left side of the hover panel. Its layout and contents are set by
 * whoever creates it.
 */
package com.dalnono.elnero.transforms.tabular.ui.hub;

import javax.swing.JPanel;

public class TabularTransformSourceLeftPanel extends JPanel {
    public TabularTransformSourceLeftPanel() {
        this(null);
    }

    /**
     * The item argument is not stored or used. The only effect is turning off opacity.
     */
    public TabularTransformSourceLeftPanel(TabularTransformSourceItemDescriptor item) {
        setOpaque(false);
    }
}
