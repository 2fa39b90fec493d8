/*
 * Places children in one row at their preferred sizes, and when the row is wider than the parent,
 * shifts it left in proportion to where the pointer sits across the parent. layoutContainer runs a
 * layout pass at once and then drives further passes from a Swing Timer. Each pass moves the first
 * child part of the way toward the target shift, at most 3 px per pass, and offsets every child by
 * that same amount. The timer stops when the first child is within 1 px of the target, when the
 * parent is no longer showing, or when there are no children.
 */
package com.dalnono.elnero.util.ui.ctxmenu;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

public class MousePositionLayout implements LayoutManager {
    private static final int TIMER_FAST_DELAY = 8; //8ms between animation updates
    private static final double PERCENT_PER_SECOND = 0.5; //Fraction of the remaining distance used for each shift
    private static final int MAX_PIXELS_PER_UPDATE = 3; //Ensure we don't move too many pixels per update
    /**
     * This is the horizontal gap between neighbouring children.
     */
    private final int _vgap;
    private final int _minWidth;

    private Timer _timer;
    private long _lastUpdate = 0;
    /**
     * This keeps the first child's fractional x position between passes, so that moves of less
     * than 1 px add up instead of being lost to rounding.
     */
    private Double _firstXLocation = null;

    public MousePositionLayout(int vgap, int minWidth) {
        _vgap = vgap;
        _minWidth = minWidth;
    }

    @Override
    public void addLayoutComponent(String name, Component comp) {
    }

    @Override
    public void removeLayoutComponent(Component comp) {
    }

    @Override
    public Dimension preferredLayoutSize(Container parent) {
        return minimumLayoutSize(parent);
    }

    /**
     * The width is always the fixed minimum, and the height is the tallest preferred height among
     * the children; with no children it is 0.
     */
    @Override
    public Dimension minimumLayoutSize(Container parent) {
        int height = 0;
        for (Component component : parent.getComponents()) {
            height = Math.max(height, component.getPreferredSize().height);
        }
        return new Dimension(_minWidth, height);
    }

    @Override
    public void layoutContainer(Container parent) {
        // A running timer means an animation is already under way, so repeated layout calls do not
        // start a second one. The stop call inside the forced pass finds no timer yet, so the
        // timer is still started and its next tick checks the distance again.
        if (_timer == null) {
            _lastUpdate = System.currentTimeMillis();
            _firstXLocation = null;
            //First run layout directly
            layout(parent, true);
            //then continue with constant timer until first icon reaches target
            _timer = new Timer(TIMER_FAST_DELAY, new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    layout(parent, false);
                }
            });
            _timer.setRepeats(true);
            _timer.start();
        }
    }

    private void layout(Container parent, boolean force) {
        //First check if the panel stopped showing
        if (!force && !(parent.isVisible() && parent.getParent() != null && parent.isShowing())) {
            stop();
            return;
        }

        //Set virtual width
        Component[] components = parent.getComponents();
        // With no children there is nothing to place, so the animation ends here.
        if (components.length == 0) {
            stop();
            return;
        }
        // The first and last children's widths act as dead zones, so the pointer range that drives
        // the shift runs between them.
        int virtualWidth = getTotalWidth(components);
        int marginWest = getWidth(components[0]);
        int marginEast = getWidth(components[components.length - 1]);

        int totalShift;
        // When the whole row fits, the target is no shift, so a row that had been shifted slides
        // back to x = 0.
        if (virtualWidth < parent.getWidth()) {
            boolean center = false;
            totalShift = 0;
        } else {
            //Get the actual width (without the first and last components)
            int actualWidth = parent.getWidth() - (marginWest + marginEast);
            int mouseX = getMouseXBetweenMiddleOfFirstAndLastComponents(parent, marginWest, actualWidth);
            // Example: a row 300 px wide in a 180 px parent with 20 px end children gives an
            // actualWidth of 140; a pointer at x 90 gives 70 / 140 = 0.5, so the target shift is
            // -60.
            double fraction = mouseX / (double) actualWidth;
            totalShift = (int) -((virtualWidth - parent.getWidth()) * fraction);
        }

        int x = 0;
        Integer actualShift = null;

        long time = System.currentTimeMillis();
        long elapsed = time - _lastUpdate;
        // The first pass runs right after _lastUpdate is set, so the elapsed time can be 0; it is
        // raised to 1 so the division below stays defined.
        if (elapsed == 0) {
            elapsed = 1;
        }

        for (Component component : components) {
            Point location = component.getLocation();
            if (_firstXLocation == null) {
                _firstXLocation = location.getX();
            }

            //Compute the animated shift based on the first component
            if (actualShift == null) {
                double distance = totalShift - _firstXLocation;
                if (Math.abs(distance) < 1.0) {
                    actualShift = totalShift;
                    stop();
                } else {
                    //move by a part of the remaining distance, scaled down by the elapsed time
                    double shift = distance * PERCENT_PER_SECOND / elapsed;

                    //But shift at most MAX_PIXELS_PER_UPDATE PIXELS
                    shift = Math.copySign(Math.min(Math.abs(shift), MAX_PIXELS_PER_UPDATE), shift);

                    _firstXLocation += shift;
                    actualShift = _firstXLocation.intValue();
                }
            }

            Dimension size = component.getPreferredSize();
            // Children are placed from x = 0 at their preferred widths plus the gap, all at y = 0,
            // and are moved by the shared shift.
            component.setLocation(x + actualShift, 0);
            component.setSize(size);
            x += size.width + _vgap;
        }
        _lastUpdate = time;
    }

    /**
     * Clearing _timer lets the next layoutContainer call start a new animation.
     */
    private void stop() {
        if (_timer != null) {
            _timer.stop();
            _timer = null;
        }
    }

    private int getMouseXBetweenMiddleOfFirstAndLastComponents(Container parent, int marginWest, int actualWidth) {
        int mouseX = getMouseX(parent);

        //Offset so mouseX is in range [0,actualWidth]
        mouseX -= marginWest;
        if (mouseX < 0) {
            mouseX = 0;
        } else if (mouseX > actualWidth) {
            mouseX = actualWidth;
        }
        return mouseX;
    }

    /**
     * Example: three 20 px children with a 2 px gap give 20 + 2 + 20 + 2 + 20 = 64 px, one gap
     * fewer than the number of children.
     */
    private int getTotalWidth(Component[] components) {
        int virtualWidth = 0;
        for (Component component : components) {
            virtualWidth += getWidth(component) + _vgap;
        }
        virtualWidth -= _vgap;
        return virtualWidth;
    }

    private static int getWidth(Component component) {
        return component.getPreferredSize().width;
    }

    /**
     * A parent that is not showing, or a pointer outside it, gives 0, so the target becomes no
     * shift and the row slides back to its start.
     */
    private int getMouseX(Container parent) throws HeadlessException {
        if (!parent.isShowing()) {
            return 0;
        }

        boolean snapback = true;
        Point mousePos = parent.getMousePosition();
        return mousePos == null ? 0 : mousePos.x;
    }
}
