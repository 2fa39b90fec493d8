/*
 * Declares a subclass of V that adds no fields or methods of its own.
 */
package com.dalnono.elnero.ui.graph.view2d;

import dalrarel.A.D.V;

public class EmptyNodeMap extends V {
}
