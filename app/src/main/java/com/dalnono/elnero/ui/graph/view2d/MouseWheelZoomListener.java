package com.dalnono.elnero.ui.graph.view2d;

import dalrarel.A.J.HC;

/**
 * The mouse wheel zoom will zoom relative to the cursor position
 *
 */
public class MouseWheelZoomListener extends HC{

    public MouseWheelZoomListener() {
        // Zooms about the cursor position instead of the view centre.
        setCenterZooming(false);
    }
}
