package com.dalnono.elnero.util.ui.treelist;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

/**
 * Reads and changes the GridBagConstraints of a component inside a GridBagLayout container.
 */
class ConstraintUtils {

    private ConstraintUtils() {
    }

    /**
     * The container must use a GridBagLayout, otherwise the cast fails. The layout returns a copy,
     * so changes only take effect through updateContraints.
     */
    static GridBagConstraints getConstraints(Container container, Component component) {
        return ((GridBagLayout) container.getLayout()).getConstraints(component);
    }

    static void updateContraints(Container container, Component component, GridBagConstraints constraints) {
        ((GridBagLayout) container.getLayout()).setConstraints(component, constraints);
        // setConstraints stores a copy. Revalidating makes the new constraints take effect in the
        // layout.
        container.revalidate();
    }

    static void setTopInset(Container container, Component component, int top) {
        GridBagConstraints c = getConstraints(container, component);
        // Only the top inset changes; the other three are kept.
        c.insets = new Insets(top, c.insets.left, c.insets.bottom, c.insets.right);
        updateContraints(container, component, c);
    }

    static void setGridHeight(Container container, Component component, int gridHeight) {
        GridBagConstraints c = getConstraints(container, component);
        c.gridheight = gridHeight;
        updateContraints(container, component, c);
    }
}
