package com.dalnono.elnero.util.ui.treelist;

import java.util.Comparator;

import javax.swing.Action;

/**
 * Orders actions by their "position" value (an Integer), lowest first; actions without one come
 * last.
 */
public class PositionActionComparator implements Comparator<Action> {

    @Override
    public int compare(Action a1, Action a2) {
        // Uses Integer.compare rather than subtraction, so MAX_VALUE for missing positions cannot
        // overflow.
        return Integer.compare(position(a1), position(a2));
    }

    private static int position(Action action) {
        // Null actions and non-Integer values sort last. Equal positions compare as equal.
        Object position = action != null ? action.getValue("position") : null;
        return position instanceof Integer ? (Integer) position : Integer.MAX_VALUE;
    }
}
