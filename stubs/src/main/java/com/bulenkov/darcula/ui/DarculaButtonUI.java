/*
 * Stand-in for com.bulenkov.darcula.ui.DarculaButtonUI of a patched Darcula: the served
 * org.freeplane.bulenkov:darcula 2021.7 class lacks getButtonColorHub()/getButtonColorHubTitle().
 * It shadows the served class, keeping what the other served Darcula classes use from it (the
 * constructor for DarculaToggleButtonUI, isSquare for DarculaButtonPainter); buttons paint as in
 * the basic look.
 */
package com.bulenkov.darcula.ui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicButtonUI;

public class DarculaButtonUI extends BasicButtonUI {

    public static ComponentUI createUI(JComponent c) {
        return new DarculaButtonUI();
    }

    /** True for a button whose "JButton.buttonType" client property is "square". */
    public static boolean isSquare(Component c) {
        return c instanceof JComponent && "square".equals(((JComponent) c).getClientProperty("JButton.buttonType"));
    }

    /** Foreground of the buttons in the hub panels (look-and-feel key Button.darculaMod.hubForeground). */
    public static Color getButtonColorHub() {
        return UIManager.getColor("Button.darculaMod.hubForeground");
    }

    /** Foreground of the buttons in the hub title (look-and-feel key Button.darculaMod.hubTitleForeground). */
    public static Color getButtonColorHubTitle() {
        return UIManager.getColor("Button.darculaMod.hubTitleForeground");
    }
}
