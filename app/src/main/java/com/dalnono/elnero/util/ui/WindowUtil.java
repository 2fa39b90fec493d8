package com.dalnono.elnero.util.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Point;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.openide.windows.WindowManager;
import org.pushingpixels.flamingo.api.ribbon.JRibbon;
import org.pushingpixels.flamingo.api.ribbon.RibbonTask;

/**
 * Helpers for the main window: wait cursor, glass pane and ribbon.
 */
public class WindowUtil {

    private static Component _originalGlassPane;

    private WindowUtil() {
    }

    public static Frame getMainWindow() {
        return WindowManager.getDefault().getMainWindow();
    }

    public static void showWaitCursor() {
        showWaitCursor(getMainWindow());
    }

    public static void hideWaitCursor() {
        hideWaitCursor(getMainWindow());
    }

    public static void showWaitCursor(Component comp) {
        if (comp != null) {
            comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }
    }

    public static void hideWaitCursor(Component comp) {
        if (comp != null) {
            comp.setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Location of the component's top left corner in the coordinates of the main window's glass
     * pane.
     */
    public static Point locationRelativeToGlassPane(Component comp) {
        Frame main = getMainWindow();
        Component target = main instanceof JFrame ? ((JFrame) main).getGlassPane() : main;
        return SwingUtilities.convertPoint(comp, 0, 0, target);
    }

    public static void showTranslucentGlassPane() {
        showTranslucentGlassPane(new TranslucentGlassPane.GlassPaneCustomizer());
    }

    public static void showTranslucentGlassPane(TranslucentGlassPane.GlassPaneCustomizer customizer) {
        Frame main = getMainWindow();
        if (!(main instanceof JFrame)) {
            return;
        }
        JFrame frame = (JFrame) main;
        if (!(frame.getGlassPane() instanceof TranslucentGlassPane)) {
            _originalGlassPane = frame.getGlassPane();
        }
        TranslucentGlassPane glassPane = new TranslucentGlassPane(customizer);
        frame.setGlassPane(glassPane);
        glassPane.setVisible(true);
        frame.repaint();
    }

    public static void hideTranslucentGlassPane() {
        Frame main = getMainWindow();
        if (!(main instanceof JFrame)) {
            return;
        }
        JFrame frame = (JFrame) main;
        if (frame.getGlassPane() instanceof TranslucentGlassPane) {
            frame.getGlassPane().setVisible(false);
            if (_originalGlassPane != null) {
                frame.setGlassPane(_originalGlassPane);
                _originalGlassPane = null;
            }
            frame.repaint();
        }
    }

    /**
     * Selects the ribbon task (tab) with the given title, if the main window has a ribbon.
     */
    public static void selectRibbonTab(String title) {
        JRibbon ribbon = findRibbon(getMainWindow());
        if (ribbon != null) {
            for (int i = 0; i < ribbon.getTaskCount(); i++) {
                RibbonTask task = ribbon.getTask(i);
                if (title.equals(task.getTitle())) {
                    ribbon.setSelectedTask(task);
                    return;
                }
            }
        }
    }

    private static JRibbon findRibbon(Component comp) {
        if (comp instanceof JRibbon) {
            return (JRibbon) comp;
        }
        if (comp instanceof Container) {
            for (Component child : ((Container) comp).getComponents()) {
                JRibbon ribbon = findRibbon(child);
                if (ribbon != null) {
                    return ribbon;
                }
            }
        }
        return null;
    }
}
