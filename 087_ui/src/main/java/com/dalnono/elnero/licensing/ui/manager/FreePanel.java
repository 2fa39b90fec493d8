/*
 * Swing panel for the free license modes. Its constructor styles the fields from look-and-feel
 * defaults, then shows one of two layouts depending on licenseMode.I(). The online layout shows
 * the user's full name while the stored expiry is not past, and a log-in button otherwise; the
 * offline layout hides the whole bottom area. Pressing log-in sets a flag and clicks the close
 * button the caller supplied, so the owner of that button can read isLogIn afterwards to tell a
 * log-in request from a plain close.
 */
package com.dalnono.elnero.licensing.ui.manager;

import com.dalnono.elnero.licensing.LicenseDateFormat;
import com.dalnono.elnero.licensing.UserInfo;
import com.dalnono.elnero.licensing.mode.A;
import com.dalnono.elnero.licensing.ui.wizard.LicenseWebLinksPanel;
import com.dalnono.elnero.util.ui.laf.ElneroLAF;

import java.awt.Color;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.UIDefaults;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class FreePanel extends javax.swing.JPanel {
    /**
     * Defaults are fetched once per panel; getColor returns null for missing keys, and the
     * constructor falls back or skips only for the text-field colors.
     */
    private final UIDefaults LAF = ElneroLAF.getLookAndFeelDefaults();
    private final JButton closeButton;
    /**
     * Starts false and is set only by the log-in button; nothing resets it.
     */
    private boolean logIn = false;

    public FreePanel(A licenseMode, JButton closeButton) {
        this.closeButton = closeButton;
        // Must run before the styling below, since every widget field is null until initComponents
        // creates it.
        initComponents();
        
        Color orange = LAF.getColor("3-elnero-orange");
        
        titleLabel.setForeground(orange);
        descriptionTextArea.setForeground(orange);
        titlePanel.setBackground(LAF.getColor("7-heading-panel-background"));
        
        // With no configured color, the fields take the default background of a fresh JPanel and
        // so match a plain panel instead of a text field.
        Color disabledBg = LAF.getColor("license-panel-textfield-disabled-bg");
        if (disabledBg == null) {
            disabledBg = new JPanel().getBackground();
        }
        fullNameTextField.setBackground(disabledBg);
        validUntilTextField.setBackground(disabledBg);
        
        // The foreground changes only when a color is configured; otherwise the fields keep their
        // look-and-feel default.
        Color disabledFg = LAF.getColor("license-panel-textfield-disabled-fg");
        if (disabledFg != null) {
            fullNameTextField.setForeground(disabledFg);
            validUntilTextField.setForeground(disabledFg);
        }
        
        // getBoolean gives true only for a Boolean TRUE value, so a missing key keeps the default
        // borders; when true, both fields get an invisible border with 6 pixels top and bottom and
        // 8 left and right.
        Boolean disabledBorderEmpty = LAF.getBoolean("license-panel-textfield-disabled-border-empty");
        if (Boolean.TRUE.equals(disabledBorderEmpty)) {
            Border emptyBorder = new EmptyBorder(6, 8, 6, 8);
            fullNameTextField.setBorder(emptyBorder);
            validUntilTextField.setBorder(emptyBorder);
        }
        
        // This one flag picks the title, the description text and which bottom widgets are
        // visible.
        boolean online = licenseMode.I();
        
        titleLabel.setText(online ? "Elnero Community Edition" : "Elnero CaseFile");
        // The valid-until row is hidden for both layouts, and neither branch below makes it
        // visible again.
        validUntilLabel.setVisible(false);
        validUntilTextField.setVisible(false);

        if (online) {
            // UserInfo is built only in the online branch and supplies the displayed full name.
            UserInfo userInfo = new UserInfo(licenseMode);
            
            long validTo = com.dalnono.elnero.licensing.free.A.R();
            // The expiry counts as current while it is at or after now, e.g. an expiry equal to
            // the current millisecond still shows the name, not the log-in button.
            if (validTo >= System.currentTimeMillis()) {
                fullNameTextField.setText(userInfo.getFullName());
                validUntilTextField.setText(LicenseDateFormat.format(validTo));
                logInButton.setVisible(false);
            } else {
                // A past expiry hides the name row and offers the log-in button instead.
                fullNameLabel.setVisible(false);
                fullNameTextField.setVisible(false);
                logInButton.setVisible(true);
            }

            descriptionTextArea.setText("In the Community Edition free online mode the Community Transforms will be installed and can be run to generate graphs, but the resulting graphs may not be used for commercial purposes.");
        } else {
            // Hiding bottomPanel already hides all of its children; the separate setVisible calls
            // also keep each child's own flag false.
            bottomPanel.setVisible(false);
            fullNameLabel.setVisible(false);
            fullNameTextField.setVisible(false);
            logInButton.setVisible(false);

            descriptionTextArea.setText("In the CaseFile free offline mode, graphs can only be created manually, no transforms may be run. More types of entities will be installed and the resulting graphs may be used for commercial purposes.");
        }
    }

    /**
     * Reports whether the panel was left through the log-in button rather than by another close.
     */
    public boolean isLogIn() {
        return logIn;        
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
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

        setOpaque(false);
        setLayout(new java.awt.GridBagLayout());

        titlePanel.setLayout(new java.awt.GridBagLayout());

        // Keeps any existing style bits such as italic, adds bold, and enlarges the font by two
        // points.
        titleLabel.setFont(titleLabel.getFont().deriveFont(titleLabel.getFont().getStyle() | java.awt.Font.BOLD, titleLabel.getFont().getSize()+2));
        // The bundle text for the title is always replaced by the constructor's setText call.
        org.openide.awt.Mnemonics.setLocalizedText(titleLabel, org.openide.util.NbBundle.getMessage(FreePanel.class, "FreePanel.titleLabel.text")); // NOI18N
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        // A gridwidth of 0 is GridBagConstraints.REMAINDER, which makes each component the last in
        // its row, so the title and description stack in one column.
        gridBagConstraints.gridwidth = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(6, 6, 6, 6);
        titlePanel.add(titleLabel, gridBagConstraints);

        // Read-only, word-wrapped at word boundaries and transparent, so the long description
        // shows as wrapped text on the heading background.
        descriptionTextArea.setEditable(false);
        descriptionTextArea.setLineWrap(true);
        descriptionTextArea.setWrapStyleWord(true);
        descriptionTextArea.setOpaque(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(6, 6, 6, 6);
        titlePanel.add(descriptionTextArea, gridBagConstraints);

        // titlePanel takes the top row and stretches both ways within its cell, taking the
        // horizontal extra space through weightx 1.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        add(titlePanel, gridBagConstraints);

        linksPanel.setOpaque(false);
        // linksPanel sits between the title and bottom areas with 10 pixels above and below; with
        // no fill and the default center anchor it keeps its preferred size and is centered.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 0;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 10, 0);
        add(linksPanel, gridBagConstraints);

        bottomPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(6, 6, 6, 6));
        bottomPanel.setLayout(new java.awt.GridBagLayout());

        org.openide.awt.Mnemonics.setLocalizedText(fullNameLabel, org.openide.util.NbBundle.getMessage(FreePanel.class, "FreePanel.fullNameLabel.text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        // bottomPanel rows use gridy 2, 3 and 5; GridBagLayout gives empty rows no height, so only
        // the order counts: button, then name, then valid-until.
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        bottomPanel.add(fullNameLabel, gridBagConstraints);

        fullNameTextField.setEditable(false);
        fullNameTextField.setText(org.openide.util.NbBundle.getMessage(FreePanel.class, "FreePanel.fullNameTextField.text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 0;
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
        gridBagConstraints.gridwidth = 0;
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
        // The button spans the whole row without fill, so it keeps its preferred width, centered
        // above the name row.
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 0;
        bottomPanel.add(logInButton, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        // ipady 10 adds 10 pixels to the bottom area's height, and weighty 1 gives it all extra
        // vertical space, since no other child of this panel has vertical weight.
        gridBagConstraints.ipady = 10;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(bottomPanel, gridBagConstraints);
    }// </editor-fold>                        

    /**
     * The flag is set before the click because doClick fires the close button's listeners at once,
     * so they already see isLogIn as true.
     */
    private void logInButtonActionPerformed(java.awt.event.ActionEvent evt) {                                            
        logIn = true;
        closeButton.doClick();
    }                                           


    // Variables declaration - do not modify                     
    private javax.swing.JPanel bottomPanel;
    private javax.swing.JTextArea descriptionTextArea;
    private javax.swing.JLabel fullNameLabel;
    private javax.swing.JTextField fullNameTextField;
    private LicenseWebLinksPanel linksPanel;
    private javax.swing.JButton logInButton;
    private javax.swing.JLabel titleLabel;
    private javax.swing.JPanel titlePanel;
    private javax.swing.JLabel validUntilLabel;
    private javax.swing.JTextField validUntilTextField;
    // End of variables declaration                   
}
