package com.dalnono.elnero.welcome.update.wizard;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Shown by the detect step when the update centres offer nothing newer than what is installed.
 */
class NoUpdatesPanel extends JPanel
{
    NoUpdatesPanel()
    {
        super(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        // The label is placed at NORTH so that it stays at the top of a taller page.
        add(new JLabel("<html><b>No updates were found.</b><br>Elnero is up to date.</html>"), BorderLayout.NORTH);
    }
}
