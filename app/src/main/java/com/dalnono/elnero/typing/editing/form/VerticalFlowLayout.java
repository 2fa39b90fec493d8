/*
 * Arranges a container's visible components top to bottom in columns, starting a new column to the
 * right once the running height passes the space left inside the insets and gaps. layoutContainer
 * first sizes each component, to its preferred size or to the container's inner width when fill is
 * set. It then hands each finished run of components to placethem, which positions them using the
 * sizes just set and the alignment fields. preferredLayoutSize, also used as the minimum, assumes
 * a single column: the widest component and the summed heights plus gaps.
 */
package com.dalnono.elnero.typing.editing.form;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

public class VerticalFlowLayout extends FlowLayout {

    /**
     * TOP, MIDDLE and BOTTOM are values for yAlign; LEFT, CENTER and RIGHT are values for xAlign,
     * and placethem positions nothing for any other xAlign.
     */
    public static final int TOP = 0;
    public static final int MIDDLE = 1;
    public static final int BOTTOM = 2;
    public static final int LEFT = 3;
    public static final int CENTER = 4;
    public static final int RIGHT = 5;
    int xAlign;
    int yAlign;
    /**
     * These gaps are fields of this class, separate from FlowLayout's own, so FlowLayout's setHgap
     * and setVgap do not change the spacing used here.
     */
    int hgap;
    int vgap;
    /**
     * When true, every visible component is stretched to the container's width minus insets and
     * both hgaps.
     */
    boolean fill;

    public VerticalFlowLayout(int vgap) {
        this(LEFT, TOP, 5, vgap, true);
    }

    public VerticalFlowLayout() {
        this(LEFT, TOP, 5, 5, true);
    }

    public VerticalFlowLayout(boolean fill) {
        this(LEFT, TOP, 5, 5, fill);
    }

    public VerticalFlowLayout(int xAlign, int yAlign) {
        // Unlike the other shorter constructors, this one leaves fill off.
        this(xAlign, yAlign, 5, 5, false);
    }

    public VerticalFlowLayout(int yAlign, boolean fill) {
        this(LEFT, yAlign, 5, 5, fill);
    }

    public VerticalFlowLayout(int xAlign, int yAlign, int hgap, int vgap, boolean fill) {
        this.xAlign = xAlign;
        this.yAlign = yAlign;
        this.hgap = hgap;
        this.vgap = vgap;
        this.fill = fill;
    }

    public void setFill(boolean fill) {
        this.fill = fill;
    }

    public boolean getFill() {
        return fill;
    }

    /**
     * Example with zero insets and both gaps 5: visible components of 40x20 and 60x30 give width
     * 60 + 10 = 70 and height 20 + 5 + 30 + 10 = 65.
     */
    public Dimension preferredLayoutSize(Container target) {
        Dimension dimension = new Dimension(0, 0);
        for (int i = 0; i < target.getComponentCount(); i++) {
            Component component = target.getComponent(i);
            if (component.isVisible()) {
                Dimension d = component.getPreferredSize();
                dimension.width = Math.max(dimension.width, d.width);
                // The test is on the index, not on visibility, so a gap goes before every visible
                // component except the one at index 0.
                if (i > 0) {
                    dimension.height += vgap;
                }
                dimension.height += d.height;
            }
        }
        Insets insets = target.getInsets();
        dimension.width += insets.left + insets.right + hgap * 2;
        dimension.height += insets.top + insets.bottom + vgap * 2;
        return dimension;
    }

    public Dimension minimumLayoutSize(Container target) {
        return preferredLayoutSize(target);
    }

    /**
     * Moves components from start up to but not including end into one column at x = column,
     * relying on the sizes layoutContainer has already set. my is the column's free height: MIDDLE
     * pushes y down by half of it and BOTTOM by all of it, so my = 40 gives 20 for MIDDLE.
     */
    private void placethem(Container target, Insets insets, int column, int y, int width, int my, int start, int end) {
        switch (xAlign) {
            case LEFT:
                if (yAlign == MIDDLE) {
                    y += my / 2;
                }
                if (yAlign == BOTTOM) {
                    y += my;
                }
                for (int i = start; i < end; i++) {
                    Component component = target.getComponent(i);
                    Dimension d = component.getSize();
                    if (component.isVisible()) {
                        component.setLocation(column, y);
                        y += vgap + d.height;
                    }
                }
                break;

            case 4:
                int center = column + width / 2;
                // The component is centered on the container's horizontal middle, so the column's
                // position and width do not affect CENTER.
                center = target.getSize().width / 2;
                if (yAlign == MIDDLE) {
                    y += my / 2;
                }
                if (yAlign == BOTTOM) {
                    y += my;
                }
                for (int i = start; i < end; i++) {
                    Component component = target.getComponent(i);
                    Dimension d = component.getSize();
                    if (component.isVisible()) {
                        component.setLocation(center - d.width / 2, y);
                        y += vgap + d.height;
                    }
                }

                break;

            case RIGHT:
                int right = column + width;
                // Each component's right edge is lined up with the container's inner right edge.
                right = target.getSize().width - insets.right;
                if (yAlign == MIDDLE) {
                    y += my / 2;
                }
                if (yAlign == BOTTOM) {
                    y += my;
                }
                for (int i = start; i < end; i++) {
                    Component component = target.getComponent(i);
                    Dimension d = component.getSize();
                    int x = d.width;
                    if (component.isVisible()) {
                        component.setLocation(right - d.width, y);
                        y += vgap + d.height;
                    }
                }

                break;
        }
    }

    public void layoutContainer(Container target) {
        Insets insets = target.getInsets();
        // A container shorter than the one-column minimum is first grown to that height and laid
        // out again.
        if (target.getSize().height >= minimumLayoutSize(target).height) {
            // maxheight and leftx are the inner height and width left after insets and both gaps
            // on each side.
            int maxheight = target.getSize().height
                    - (insets.top + insets.bottom + vgap * 2);
            int leftx = target.getSize().width
                    - (insets.left + insets.right + hgap * 2);
            int nmembers = target.getComponentCount();
            int height = 0;
            int x = insets.left + hgap;
            int width = 0;
            int start = 0;
            for (int i = 0; i < nmembers; i++) {
                Component component = target.getComponent(i);
                if (component.isVisible()) {
                    Dimension d = component.getPreferredSize();
                    if (fill) {
                        component.setSize(leftx, d.height);
                        d.width = leftx;
                    } else {
                        component.setSize(d.width, d.height);
                    }
                    // The test uses the height of the components already in the column, so a
                    // column closes only after it has gone past maxheight. The current component
                    // then opens the next column, shifted right by the old column's width plus
                    // hgap.
                    if (height > maxheight) {
                        placethem(target, insets, x, insets.top + vgap,
                                width, maxheight - height, start, i);
                        height = d.height;
                        x += hgap + width;
                        width = d.width;
                        start = i;
                    } else {
                        if (height > 0) {
                            height += vgap;
                        }
                        height += d.height;
                        width = Math.max(width, d.width);
                    }
                }
            }

            // The last column is placed after the loop; maxheight - height is its free space for
            // MIDDLE or BOTTOM.
            placethem(target, insets, x, insets.top + vgap, width, maxheight - height, start, nmembers);
        } else {
            target.setSize(target.getSize().width, minimumLayoutSize(target).height);
            layoutContainer(target);
        }
    }
}
