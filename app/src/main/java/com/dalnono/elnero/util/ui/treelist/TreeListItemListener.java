package com.dalnono.elnero.util.ui.treelist;

import java.awt.event.MouseEvent;

/**
 * Returning true from onClicked stops the click from reaching any other handling.
 */
public interface TreeListItemListener {
    /**
     * Called when the item is clicked somewhere other than the expand object.
     * @param item The item that is clicked.
     * @param e The mouse event of the click.
     * @return true to stop propagation
     */
    boolean onClicked(TreeListItem item, MouseEvent e);
}
