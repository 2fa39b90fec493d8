/*
 * Names the map keys under which layout points and paths are stored.
 */
package com.dalnono.graph.store.pandora.layout;

public interface LayoutMapKey
{
    public static final String X = "x";
    public static final String Y = "y";
    public static final String PATH = "path";
}
