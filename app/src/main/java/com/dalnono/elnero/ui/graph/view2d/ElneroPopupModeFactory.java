package com.dalnono.elnero.ui.graph.view2d;

import dalrarel.A.J.mB;

/**
 * Factory for the popup mode of the graph panel.
 *
 */
public interface ElneroPopupModeFactory {
    /**
     * Returns the popup mode instance used by the graph panel.
     */
    public mB createPopupMode();
}
