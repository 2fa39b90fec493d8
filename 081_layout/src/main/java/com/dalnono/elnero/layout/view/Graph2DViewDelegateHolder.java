package com.dalnono.elnero.layout.view;

import dalrarel.A.I.U;

/**
 * Holds a single shared view delegate.
 *
 */
public class Graph2DViewDelegateHolder {
	/**
	 * Shared mutable static; readers see whatever was last assigned.
	 */
	public static U delegate;
}
