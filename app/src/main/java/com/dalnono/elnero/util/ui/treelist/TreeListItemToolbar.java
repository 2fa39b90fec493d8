/*
 * Row of buttons for an item's toolbar actions, ordered by PositionActionComparator; each call to
 * setActions replaces every existing button and sorts a copy of the given collection.
 */
package com.dalnono.elnero.util.ui.treelist;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JPanel;

public class TreeListItemToolbar extends JPanel {
    public void setActions(Collection<Action> actions) {
        removeAll();
        
        List<Action> sorted = new ArrayList<>(actions);
        Collections.sort(sorted, new PositionActionComparator());
        for (Action action : sorted) {
            add(action);
        }
    }
    
    /**
     * The button's tooltip and icon come from the action's "tooltip" and "icon" values.
     */
    private void add(Action action) {
        String tooltip = (String) action.getValue("tooltip");
        Icon icon = (Icon) action.getValue("icon");

        TreeListButton button = new TreeListButton(tooltip, icon, action);
        add(button);
    }
}
