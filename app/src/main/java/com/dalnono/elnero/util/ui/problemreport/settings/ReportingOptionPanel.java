package com.dalnono.elnero.util.ui.problemreport.settings;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import org.openide.util.NbBundle;

/**
 * The check box that lets the user have error reports sent automatically.
 */
public class ReportingOptionPanel extends JPanel {

    private final JCheckBox chkAutoSend;

    public ReportingOptionPanel() {
        super(new BorderLayout());
        // Not opaque, like the check box, so the background of the options page shows through.
        setOpaque(false);
        chkAutoSend = new JCheckBox(NbBundle.getMessage(ReportingOptionPanel.class, "ReportingOptionPanel.chkAutoSend.text"));
        chkAutoSend.setOpaque(false);
        add(chkAutoSend, BorderLayout.NORTH);
    }

    /**
     * Exposed so callers can set the check box's state or add listeners to it.
     */
    public JCheckBox getChkAutoSend() {
        return chkAutoSend;
    }

    public boolean isAutoSendExceptions() {
        return chkAutoSend.isSelected();
    }
}
