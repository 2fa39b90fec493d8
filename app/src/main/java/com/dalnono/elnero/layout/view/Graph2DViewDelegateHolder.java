package com.dalnono.elnero.layout.view;

import dalrarel.A.J.U;

/**
 * Holds a shared delegate view.
 *
 */
public class Graph2DViewDelegateHolder {
    /**
     * A mutable static field shared across all users, with no synchronization.
     */
    public static U delegate;
}
