package com.dalnono.elnero.automation.runtime;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The results-limit warning: the message above a "Don't show this again" check box.
 */
class WarnLimitPanel extends JPanel {
    private final JCheckBox _dontShowAgain = new JCheckBox("Don't show this again");

    public WarnLimitPanel(String message) {
        // Leaves a 10-pixel vertical gap between the message and the check box.
        super(new BorderLayout(0, 10));
        add(new JLabel(message), BorderLayout.CENTER);
        add(_dontShowAgain, BorderLayout.SOUTH);
    }

    public boolean getDontShowAgain() {
        return _dontShowAgain.isSelected();
    }
}
