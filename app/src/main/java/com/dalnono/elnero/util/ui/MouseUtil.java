package com.dalnono.elnero.util.ui;

import java.awt.Component;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.Rectangle;

/**
 * Mouse position helpers.
 */
public class MouseUtil {

    private MouseUtil() {
    }

    /**
     * True when the mouse pointer is over the (showing) component.
     */
    public static boolean isMouseInComponent(Component component) {
        if (component == null || !component.isShowing()) {
            return false;
        }
        PointerInfo pointer = MouseInfo.getPointerInfo();
        if (pointer == null) {
            return false;
        }
        Point p = pointer.getLocation();
        Rectangle bounds = new Rectangle(component.getLocationOnScreen(), component.getSize());
        return bounds.contains(p);
    }
}
