package com.dalnono.elnero.ui.graph;

import java.awt.Component;

import org.openide.windows.TopComponent;

/**
 * Gives a view its descriptor and window, and side bars by position.
 */
public interface ViewCallback
{
    public static final String NORTH = "north";
    public static final String SOUTH = "south";
    public static final String EAST = "east";
    public static final String WEST = "west";
    
    public ViewDescriptor getDescriptor();
    public TopComponent getTopComponent();
    /**
     * Position is one of the four constants above.
     */
    public void showSideBar(Component component, String position);
    public void hideSideBar(String position);
}
