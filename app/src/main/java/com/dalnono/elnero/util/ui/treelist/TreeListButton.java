package com.dalnono.elnero.util.ui.treelist;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;

/**
 * A flat icon button on a tree list row that runs the row action.
 */
class TreeListButton extends JButton {

    TreeListButton(String tooltip, Icon icon, Action action) {
        super(action);
        setText(null);
        // Set after super(action), so this icon replaces any icon the action carries. The text is
        // cleared so only the icon shows.
        setIcon(icon);
        setToolTipText(tooltip);
        setBorderPainted(false);
        setContentAreaFilled(false);
        // Not focusable, so clicking it does not take focus from the list.
        setFocusable(false);
        setOpaque(false);
    }
}
