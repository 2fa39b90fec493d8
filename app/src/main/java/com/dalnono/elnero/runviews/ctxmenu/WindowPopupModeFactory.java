/*
 * Factory that gives the graph view a new WindowPopupMode each time one is requested.
 */
package com.dalnono.elnero.runviews.ctxmenu;

import com.dalnono.elnero.ui.graph.view2d.ElneroPopupModeFactory;

import dalrarel.A.J.mB;

public class WindowPopupModeFactory implements ElneroPopupModeFactory {
    @Override
    public mB createPopupMode() {
        return new WindowPopupMode();
    }
    
}
