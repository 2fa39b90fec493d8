/*
 * Opens the single shared home window and makes it the active window when the action fires.
 */
package com.dalnono.elnero.welcome.home;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class HomeWindowAction implements ActionListener {

    @Override
    public void actionPerformed(ActionEvent e) {
        HomeTopComponent component = HomeTopComponent.getInstance();
        component.open();
        component.requestActive();
    }
}
