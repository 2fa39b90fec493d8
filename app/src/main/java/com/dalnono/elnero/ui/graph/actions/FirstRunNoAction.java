/*
 * An ActionListener whose handler is empty, so triggering it changes nothing.
 */
package com.dalnono.elnero.ui.graph.actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class FirstRunNoAction implements ActionListener {

    @Override
    public void actionPerformed(ActionEvent e) {
    }

}
