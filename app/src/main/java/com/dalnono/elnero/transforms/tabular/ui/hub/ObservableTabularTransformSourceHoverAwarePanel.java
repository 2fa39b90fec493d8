package com.dalnono.elnero.transforms.tabular.ui.hub;

import com.dalnono.elnero.util.ui.HoverAwarePanel;

/**
 * A hub tile part that shows one tabular transform source.
 */
public abstract class ObservableTabularTransformSourceHoverAwarePanel extends HoverAwarePanel {

    /**
     * Subclasses return the descriptor of the source shown in this tile.
     */
    public abstract TabularTransformSourceItemDescriptor getItem();
}
