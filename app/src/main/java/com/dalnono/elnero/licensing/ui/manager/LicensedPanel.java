/*
 * Shows a read-only summary of a commercial license in a Swing panel: the edition title, holder
 * name, key, validity dates and a status sentence that turns dark red when the license is not yet
 * valid or has expired. The constructor builds the components, applies look-and-feel colours, then
 * fills them once from the given LicenseMode through update. The key-change button sets a flag and
 * clicks the close button handed in by the caller. A caller can then read isChangeKey after the
 * close to learn whether the user asked for a different key.
 */
package com.dalnono.elnero.licensing.ui.manager;

import com.dalnono.elnero.licensing.Capability;
import com.dalnono.elnero.licensing.CapabilityValidity;
import com.dalnono.elnero.licensing.CommercialLicense;
import com.dalnono.elnero.licensing.LicenseDateFormat;
import com.dalnono.elnero.licensing.mode.LicenseMode;
import com.dalnono.elnero.util.ui.laf.ElneroLAF;

import java.awt.Color;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

public class LicensedPanel extends javax.swing.JPanel {
    /**
     * Defaults from ElneroLAF, used for the orange text and the heading background; the dark red
     * below is looked up through UIManager instead.
     */
    private final UIDefaults LAF = ElneroLAF.getLookAndFeelDefaults();
    /**
     * Dark red shared by the invalid label, the expired valid-to field and the description
     * whenever the license is outside its validity window.
     */
    private final Color errorDarkColor;
    /**
     * Owned by the enclosing dialog and never added to this panel; the panel only clicks it
     * programmatically.
     */
    private final JButton closeButton;
    /**
     * Becomes true only through the key-change button and is never reset, so once set it stays
     * true for the life of this panel.
     */
    private boolean changeKey = false;

    /** Creates new form LicensedPanel */
    public LicensedPanel(final LicenseMode licenseInfo, JButton closeButton){
        this.closeButton = closeButton;
        // Must run before any colour or text is applied, because every component field is still
        // null until initComponents creates it.
        initComponents();
        
        this.errorDarkColor = UIManager.getLookAndFeelDefaults().getColor("7-dark-red");
        invalidLabel.setForeground(errorDarkColor);
        
        final Color orange = LAF.getColor("3-elnero-orange");
        titleLabel.setForeground(orange);
        descriptionLabel.setForeground(orange);
        
        titlePanel.setBackground(LAF.getColor("7-heading-panel-background"));
        
        // A fresh JPanel's background is the default panel colour, so the read-only fields blend
        // into the panel instead of looking like editable inputs.
        final Color disabledColor = new JPanel().getBackground();
        licensedToTextField.setBackground(disabledColor);
        keyTextField.setBackground(disabledColor);
        validFromTextField.setBackground(disabledColor);
        validToTextField.setBackground(disabledColor);
        
        // Runs last so that its status-dependent description colour replaces the orange set above.
        update(licenseInfo);
    }
    
    /**
     * True only if the key-change button was pressed; a close by any other route leaves it false.
     */
    public boolean isChangeKey(){
        return changeKey;
    }
    
    /**
     * Fills every dynamic component from one LicenseMode. The edition title depends only on
     * isPerpetualType: true gives "Elnero XL" and false gives "Elnero Classic". The license key is
     * shown in the text field and is also passed to the links panel.
     */
    private void update(LicenseMode licenseMode) {
        final CapabilityValidity validity = licenseMode.getCapabilityValidity();
        final Capability capability = validity.getCapability();
        final boolean isXl = capability.isPerpetualType();
        final CommercialLicense license = licenseMode.getLicense();
        titleLabel.setText(isXl ? "Elnero XL" : "Elnero Classic");
        licensedToTextField.setText(license.getFullName());
        keyTextField.setText(license.getLicenseKey());
        validFromTextField.setText(LicenseDateFormat.format(capability.getFromMillis()));
        validToTextField.setText(LicenseDateFormat.format(capability.getToMillis()));
        linksPanel.setLicenseKey(license.getLicenseKey());
        
        // The window is split into three cases: before the start, after the end, or inside. If
        // isAfterFrom returns false, beforeFrom is true and the not-yet-valid wording wins, even
        // if isAfterTo is also true.
        final boolean beforeFrom = !validity.isAfterFrom();
        final boolean afterTo =  validity.isAfterTo();
        invalidLabel.setVisible(beforeFrom || afterTo);
        // The text is set even when the label is hidden; it is visible only when one of the two
        // flags is true.
        invalidLabel.setText(beforeFrom ? "(License not yet valid)" : "(License Expired!)");        
        // Only expiry reddens the end date. Otherwise the field copies the start-date field's
        // colour, which is never changed, so the default foreground comes back.
        validToTextField.setForeground(
                afterTo ? errorDarkColor : validFromTextField.getForeground());
        
        // Used in both branches: in the expired message Math.abs turns a value of -5 into 5,
        // giving "expired 5 days ago"; in the valid message it is printed as it is.
        final long daysRemaining = validity.getDaysUntilExpiry();
        if(afterTo || beforeFrom){
            final boolean isInGracePeriod;
            final String s;
            // A license that is not yet valid gets a fixed sentence; the grace period is consulted
            // only for an expired license.
            if(beforeFrom)
                s = "Your license is not yet valid.";
            else{
                isInGracePeriod = validity.isInGracePeriod();
                // For example, with 3 days past expiry and a grace period of 4 days remaining,
                // this reads "...expired 3 days ago. Please renew your license. You have a grace
                // period of 4 days left."
                s = "Your license expired " + Math.abs(daysRemaining) + " days ago. Please renew your license." + 
                        (isInGracePeriod ? (" You have a grace period of " + validity.getDaysUntilGraceEnd() + " days left.") : " You have no grace period left.");
            }
            descriptionLabel.setText(s);
            // Both invalid cases share the dark red, matching the invalid label.
            descriptionLabel.setForeground(errorDarkColor);
        }
        else{
            // For example, a value of 30 yields "Your license is still valid for 30 days."
            descriptionLabel.setText("Your license is still valid for " + daysRemaining + " days.");
            // Copies the title's orange so the description looks the same as the title when the
            // license is valid.
            descriptionLabel.setForeground(titleLabel.getForeground());
        }
    }
    
    /** Builds the title, links and license detail components of the panel. */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        // All components are created before any layout, because later constraints and the
        // constructor refer to them.
        titlePanel = new javax.swing.JPanel();
        titleLabel = new javax.swing.JLabel();
        invalidLabel = new javax.swing.JLabel();
        descriptionLabel = new javax.swing.JLabel();
        linksPanel = new com.dalnono.elnero.licensing.ui.wizard.LicenseWebLinksPanel();
        bottomPanel = new javax.swing.JPanel();
        licensedToLabel = new javax.swing.JLabel();
        licensedToTextField = new javax.swing.JTextField();
        validFromLabel = new javax.swing.JLabel();
        validFromTextField = new javax.swing.JTextField();
        validToLabel = new javax.swing.JLabel();
        validToTextField = new javax.swing.JTextField();
        keyLabel = new javax.swing.JLabel();
        keyTextField = new javax.swing.JTextField();
        keyChangeButton = new javax.swing.JButton();

        // Left transparent so the parent shows through; only the title strip gets its own
        // background, set in the constructor.
        setOpaque(false);
        setLayout(new java.awt.GridBagLayout());

        titlePanel.setLayout(new java.awt.GridBagLayout());

        // Same style plus bold, two points larger than the label's default font; the invalid label
        // below is styled the same way.
        titleLabel.setFont(titleLabel.getFont().deriveFont(titleLabel.getFont().getStyle() | java.awt.Font.BOLD, titleLabel.getFont().getSize()+2));
        // Bundle texts go through Mnemonics so an ampersand marks a mnemonic; for the title,
        // status and value fields they are only placeholders that update overwrites.
        org.openide.awt.Mnemonics.setLocalizedText(titleLabel, org.openide.util.NbBundle.getMessage(LicensedPanel.class, "LicensedPanel.titleLabel.text")); // NOI18N
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(6, 6, 6, 6);
        titlePanel.add(titleLabel, gridBagConstraints);

        invalidLabel.setFont(invalidLabel.getFont().deriveFont(invalidLabel.getFont().getStyle() | java.awt.Font.BOLD, invalidLabel.getFont().getSize()+2));
        org.openide.awt.Mnemonics.setLocalizedText(invalidLabel, org.openide.util.NbBundle.getMessage(LicensedPanel.class, "LicensedPanel.invalidLabel.text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(6, 0, 6, 6);
        titlePanel.add(invalidLabel, gridBagConstraints);

        org.openide.awt.Mnemonics.setLocalizedText(descriptionLabel, org.openide.util.NbBundle.getMessage(LicensedPanel.class, "LicensedPanel.descriptionLabel.text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        // Row 2 spanning the rest of the width puts the description on its own line under the
        // title and the status label.
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(6, 6, 6, 6);
        titlePanel.add(descriptionLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        // The heading strip takes row 0 of the outer grid and fills its cell in both directions.
        add(titlePanel, gridBagConstraints);

        linksPanel.setOpaque(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 10, 0);
        // Links sit on row 1 between the heading and the detail fields, with 10 pixels of space
        // above and below.
        add(linksPanel, gridBagConstraints);

        // The detail grid uses row 0 for the holder name, row 1 for the key and change button, and
        // rows 2 and 3 for the start and end dates. This order comes from gridy and not from the
        // order of the add calls.
        bottomPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(6, 6, 6, 6));
        bottomPanel.setLayout(new java.awt.GridBagLayout());

        org.openide.awt.Mnemonics.setLocalizedText(licensedToLabel, org.openide.util.NbBundle.getMessage(LicensedPanel.class, "LicensedPanel.licensedToLabel.text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        bottomPanel.add(licensedToLabel, gridBagConstraints);

        licensedToTextField.setEditable(false);
        licensedToTextField.setText(org.openide.util.NbBundle.getMessage(LicensedPanel.class, "LicensedPanel.licensedToTextField.text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        bottomPanel.add(licensedToTextField, gridBagConstraints);

        org.openide.awt.Mnemonics.setLocalizedText(validFromLabel, org.openide.util.NbBundle.getMessage(LicensedPanel.class, "LicensedPanel.validFromLabel.text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        bottomPanel.add(validFromLabel, gridBagConstraints);

        validFromTextField.setEditable(false);
        validFromTextField.setText(org.openide.util.NbBundle.getMessage(LicensedPanel.class, "LicensedPanel.validFromTextField.text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        bottomPanel.add(validFromTextField, gridBagConstraints);

        org.openide.awt.Mnemonics.setLocalizedText(validToLabel, org.openide.util.NbBundle.getMessage(LicensedPanel.class, "LicensedPanel.validToLabel.text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        bottomPanel.add(validToLabel, gridBagConstraints);

        validToTextField.setEditable(false);
        validToTextField.setText(org.openide.util.NbBundle.getMessage(LicensedPanel.class, "LicensedPanel.validToTextField.text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        bottomPanel.add(validToTextField, gridBagConstraints);

        org.openide.awt.Mnemonics.setLocalizedText(keyLabel, org.openide.util.NbBundle.getMessage(LicensedPanel.class, "LicensedPanel.keyLabel.text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        bottomPanel.add(keyLabel, gridBagConstraints);

        keyTextField.setEditable(false);
        keyTextField.setText(org.openide.util.NbBundle.getMessage(LicensedPanel.class, "LicensedPanel.keyTextField.text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        // Unlike the other value fields this one does not take the rest of the row, which leaves
        // column 2 free for the change button.
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        bottomPanel.add(keyTextField, gridBagConstraints);

        org.openide.awt.Mnemonics.setLocalizedText(keyChangeButton, org.openide.util.NbBundle.getMessage(LicensedPanel.class, "LicensedPanel.keyChangeButton.text")); // NOI18N
        keyChangeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                keyChangeButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        bottomPanel.add(keyChangeButton, gridBagConstraints);

        // Only fill and weightx are set, so the detail grid keeps the default relative placement
        // and stretches horizontally with the panel.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        add(bottomPanel, gridBagConstraints);
    }

    private void keyChangeButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // Set before the click so the flag is already true when the close button's own listeners
        // run.
        changeKey = true;
        // doClick fires that button's listeners, so the closing itself is left to whoever owns the
        // button.
        closeButton.doClick();
    }


    /**
     * Component fields are assigned only in initComponents and stay null until it runs.
     */
    private javax.swing.JPanel bottomPanel;
    private javax.swing.JLabel descriptionLabel;
    private javax.swing.JLabel invalidLabel;
    private javax.swing.JButton keyChangeButton;
    private javax.swing.JLabel keyLabel;
    private javax.swing.JTextField keyTextField;
    private javax.swing.JLabel licensedToLabel;
    private javax.swing.JTextField licensedToTextField;
    private com.dalnono.elnero.licensing.ui.wizard.LicenseWebLinksPanel linksPanel;
    private javax.swing.JLabel titleLabel;
    private javax.swing.JPanel titlePanel;
    private javax.swing.JLabel validFromLabel;
    private javax.swing.JTextField validFromTextField;
    private javax.swing.JLabel validToLabel;
    private javax.swing.JTextField validToTextField;
}
