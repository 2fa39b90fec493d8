/*
 * On construction, calls E(0), M(false) and L(false) on the object that getLayerSequencer returns.
 */
package com.dalnono.elnero.ui.graph.view2d.layout;

import dalrarel.A.G.H.C;
import dalrarel.A.G.H.O;

public class FastHierarchicLayouter extends C {
    public FastHierarchicLayouter() {
        O layerSequencer = getLayerSequencer();
        layerSequencer.E(0);
        layerSequencer.M(false);
        layerSequencer.L(false);
    }
}
