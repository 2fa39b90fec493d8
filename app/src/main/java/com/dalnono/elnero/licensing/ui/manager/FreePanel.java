/*
 * Shows the free-licence status in one of two modes chosen by LicenseMode.isFreeOnlineMode(). The
 * online Community Edition shows the user's name and expiry while the stored key is unexpired, or
 * a log-in button once it has expired; the offline CaseFile mode hides the whole bottom section.
 * initComponents builds every widget before the constructor styles, fills and hides them. Pressing
 * log in sets a flag and clicks the caller's close button, so whoever owns the dialog learns of
 * the request by calling isLogIn after it closes.
 */
package com.dalnono.elnero.licensing.ui.manager;

import com.dalnono.elnero.licensing.LicenseDateFormat;
import com.dalnono.elnero.licensing.UserInfo;
import com.dalnono.elnero.licensing.free.FreeApiKeys;
import com.dalnono.elnero.licensing.mode.LicenseMode;
import com.dalnono.elnero.licensing.ui.wizard.LicenseWebLinksPanel;
import com.dalnono.elnero.util.ui.laf.ElneroLAF;

import java.awt.Color;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.UIDefaults;

public class FreePanel extends javax.swing.JPanel {
    /**
     * Look-and-feel defaults, looked up by key in the constructor for the orange text colour and
     * the heading panel background.
     */
    private final UIDefaults LAF = ElneroLAF.getLookAndFeelDefaults();

    /**
     * Button owned by the enclosing dialog; clicking it is how this panel asks to be closed.
     */
    private final JButton closeButton;
    /**
     * Set to true only by the log-in button and never reset, so it tells the caller whether the
     * panel was closed through that button.
     */
    private boolean logIn = false;

    public FreePanel(LicenseMode licenseMode, JButton closeButton) {
        this.closeButton = closeButton;
        // Must run first: every component field is null until initComponents creates it.
        initComponents();

        final Color orange = LAF.getColor("3-elnero-orange");
        titleLabel.setForeground(orange);
        descriptionTextArea.setForeground(orange);
        titlePanel.setBackground(LAF.getColor("7-heading-panel-background"));
        // A fresh JPanel's background is the default panel colour, used so the read-only text
        // fields blend with the panel instead of looking editable.
        final Color disabledColor = new JPanel().getBackground();
        fullNameTextField.setBackground(disabledColor);
        validUntilTextField.setBackground(disabledColor);

        boolean online = licenseMode.isFreeOnlineMode();
        // Overwrites the title text set from the resource bundle in initComponents.
        titleLabel.setText(online ? "Elnero Community Edition" : "Elnero CaseFile");

        if (online) {
            UserInfo userInfo = new UserInfo(licenseMode);

            long validTo = FreeApiKeys.getValidTo();
            // An expiry equal to the current time still counts as valid because of >=. For
            // example, validTo 1000 at time 1000 shows the name and date, while 999 hides them and
            // shows only the log-in button.
            if (validTo >= System.currentTimeMillis()) {
                fullNameTextField.setText(userInfo.getFullName());
                validUntilTextField.setText(LicenseDateFormat.format(validTo));
                logInButton.setVisible(false);
            } else {
                fullNameLabel.setVisible(false);
                fullNameTextField.setVisible(false);
                validUntilLabel.setVisible(false);
                validUntilTextField.setVisible(false);
                logInButton.setVisible(true);
            }

            descriptionTextArea.setText("In the Community Edition free online mode the Community Transforms will be installed and can be run to generate graphs, but the resulting graphs may not be used for commercial purposes.");
        } else {
            // Offline mode hides the bottom panel as well as each of its children and the log-in
            // button, so nothing from that section can show or be clicked.
            bottomPanel.setVisible(false);
            fullNameLabel.setVisible(false);
            fullNameTextField.setVisible(false);
            validUntilLabel.setVisible(false);
            validUntilTextField.setVisible(false);
            logInButton.setVisible(false);

            descriptionTextArea.setText("In the CaseFile free offline mode, graphs can only be created manually, no transforms may be run. More types of entities will be installed and the resulting graphs may be used for commercial purposes.");
        }
    }

    /**
     * Read by the caller after the panel closes; true only if the log-in button was pressed.
     */
    public boolean isLogIn() {
        return logIn;
    }

    /**
     * Creates the components of the panel and lays them out.
     */
    private void initComponents() {

        titlePanel = new javax.swing.JPanel();
        titleLabel = new javax.swing.JLabel();
        descriptionTextArea = new javax.swing.JTextArea();
        linksPanel = new LicenseWebLinksPanel();
        bottomPanel = new javax.swing.JPanel();
        fullNameLabel = new javax.swing.JLabel();
        fullNameTextField = new javax.swing.JTextField();
        validUntilLabel = new javax.swing.JLabel();
        validUntilTextField = new javax.swing.JTextField();
        logInButton = new javax.swing.JButton();
        dummyPanel = new javax.swing.JPanel();

        setOpaque(false);
        setLayout(new java.awt.GridBagLayout());

        titlePanel.setLayout(new java.awt.GridBagLayout());

        // Bold version of the label's current font, two points larger.
        titleLabel.setFont(titleLabel.getFont().deriveFont((titleLabel.getFont().getStyle() | java.awt.Font.BOLD), titleLabel.getFont().getSize() + 2));
        org.openide.awt.Mnemonics.setLocalizedText(titleLabel, org.openide.util.NbBundle.getMessage(FreePanel.class, "FreePanel.titleLabel.text")); // NOI18N
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(6, 6, 6, 6);
        titlePanel.add(titleLabel, gridBagConstraints);

        // Read-only, word-wrapped and transparent, so the description reads as plain text on the
        // title panel's background.
        descriptionTextArea.setEditable(false);
        descriptionTextArea.setLineWrap(true);
        descriptionTextArea.setWrapStyleWord(true);
        descriptionTextArea.setOpaque(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(6, 6, 6, 6);
        titlePanel.add(descriptionTextArea, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        // Outer layout rows: title panel at 0, links at 1, bottom panel at 3, filler at 4.
        // GridBagLayout gives an empty row no height, so the unused row 2 adds no space.
        add(titlePanel, gridBagConstraints);

        linksPanel.setOpaque(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 10, 0);
        add(linksPanel, gridBagConstraints);

        bottomPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(6, 6, 6, 6));
        bottomPanel.setLayout(new java.awt.GridBagLayout());

        org.openide.awt.Mnemonics.setLocalizedText(fullNameLabel, org.openide.util.NbBundle.getMessage(FreePanel.class, "FreePanel.fullNameLabel.text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        bottomPanel.add(fullNameLabel, gridBagConstraints);

        fullNameTextField.setEditable(false);
        // Initial text comes from the bundle; the constructor replaces it only in the online
        // branch with an unexpired key, and hides the field in every other case.
        fullNameTextField.setText(org.openide.util.NbBundle.getMessage(FreePanel.class, "FreePanel.fullNameTextField.text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        bottomPanel.add(fullNameTextField, gridBagConstraints);

        org.openide.awt.Mnemonics.setLocalizedText(validUntilLabel, org.openide.util.NbBundle.getMessage(FreePanel.class, "FreePanel.validUntilLabel.text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        bottomPanel.add(validUntilLabel, gridBagConstraints);

        validUntilTextField.setEditable(false);
        validUntilTextField.setText(org.openide.util.NbBundle.getMessage(FreePanel.class, "FreePanel.validUntilTextField.text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        bottomPanel.add(validUntilTextField, gridBagConstraints);

        org.openide.awt.Mnemonics.setLocalizedText(logInButton, org.openide.util.NbBundle.getMessage(FreePanel.class, "FreePanel.logInButton.text")); // NOI18N
        logInButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                logInButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        // Inside the bottom panel the button sits in row 2, above the name in row 3 and
        // valid-until in row 5, spanning all columns with no fill so it is centred.
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        bottomPanel.add(logInButton, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        // The only outer component with vertical weight, so the bottom panel takes all extra
        // height when the panel grows.
        gridBagConstraints.weighty = 1.0;
        add(bottomPanel, gridBagConstraints);

        // Transparent filler in the last row, spanning the remaining columns and rows.
        dummyPanel.setOpaque(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.gridheight = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.weightx = 1.0;
        add(dummyPanel, gridBagConstraints);
    }

    /**
     * Sets the flag before clicking, because doClick runs the close button's listeners at once and
     * they may read isLogIn.
     */
    private void logInButtonActionPerformed(java.awt.event.ActionEvent evt) {
        logIn = true;
        closeButton.doClick();
    }


    /**
     * Component fields are assigned only in initComponents.
     */
    private javax.swing.JPanel bottomPanel;
    private javax.swing.JTextArea descriptionTextArea;
    private javax.swing.JPanel dummyPanel;
    private javax.swing.JLabel fullNameLabel;
    private javax.swing.JTextField fullNameTextField;
    private com.dalnono.elnero.licensing.ui.wizard.LicenseWebLinksPanel linksPanel;
    private javax.swing.JButton logInButton;
    private javax.swing.JLabel titleLabel;
    private javax.swing.JPanel titlePanel;
    private javax.swing.JLabel validUntilLabel;
    private javax.swing.JTextField validUntilTextField;
}
