/*
 * Makes a component a drop target served by the shared global drop handler.
 */
package com.dalnono.elnero.util.ui.dnd;

import java.awt.Component;
import java.awt.dnd.DropTarget;

public class ElneroGlobalDropTarget extends DropTarget {
    public ElneroGlobalDropTarget(Component c) {
        super(c, ElneroGlobalDropHandler.getInstance());
    }   
}
