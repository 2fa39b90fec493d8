/*
 * Stand-in for com.bulenkov.iconloader.util.GraphicsUtil of a patched Darcula: the served
 * org.freeplane.bulenkov:darcula 2021.7 class lacks setupTextAntialiasing and
 * useCustomLafFrameDecorations. It shadows the served class, keeping setupAAPainting, the one
 * member the other served Darcula classes use.
 */
package com.bulenkov.iconloader.util;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;

public class GraphicsUtil {

    /** Turns on shape antialiasing; restore() on the result undoes it. */
    public static GraphicsConfig setupAAPainting(Graphics g) {
        return new GraphicsConfig(g).setAntialiasing(true);
    }

    /**
     * Text antialiasing as the desktop sets it, or on where the desktop says nothing. The
     * component may be null (callers always pass null).
     */
    public static void setupTextAntialiasing(Graphics g, JComponent component) {
        Graphics2D g2 = (Graphics2D) g;
        Map<?, ?> desktopHints = (Map<?, ?>) Toolkit.getDefaultToolkit().getDesktopProperty("awt.font.desktophints");
        if (desktopHints != null) {
            g2.addRenderingHints(desktopHints);
        } else {
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        }
    }

    /**
     * True when windows get their frame decorations from the look and feel rather than from the
     * system. The callers always pass false; the flag has no effect here.
     */
    public static boolean useCustomLafFrameDecorations(boolean flag) {
        LookAndFeel laf = UIManager.getLookAndFeel();
        return laf != null && laf.getSupportsWindowDecorations() && JFrame.isDefaultLookAndFeelDecorated();
    }
}
