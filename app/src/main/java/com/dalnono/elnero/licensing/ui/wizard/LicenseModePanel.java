/*
 * Swing form that lets the user choose licensed or free mode and, within free mode, online or
 * offline. Two button groups keep each choice exclusive. update disables the online and offline
 * buttons whenever licensed is selected. The licensed and free buttons call update on every click,
 * and setLicensed calls it directly. The controller sets and reads the state through the setters
 * and through isLicensed and isOnline.
 */
package com.dalnono.elnero.licensing.ui.wizard;

import java.awt.Color;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Panel for selecting free vs licensed mode.
 */
public class LicenseModePanel extends JPanel {
    
    /**
     * Creates new form LicenseModePanel
     */
    public LicenseModePanel() {
        // initComponents must run first, because the lines below use the text areas and buttons it
        // creates.
        initComponents();
        
        // The three read-only descriptions get a shade one step brighter than a default button's
        // background, taken from a throwaway JButton.
        Color bg = new JButton().getBackground().brighter();
        
        offlineTextArea.setBackground(bg);
        onlineTextArea.setBackground(bg);
        licensedTextArea.setBackground(bg);
        
        // initComponents leaves licensed selected, so the panel starts with online and offline
        // disabled.
        update();
    }
    
    public void setLicenseKey(String licenseKey){
        licenseWebLinksPanel.setLicenseKey(licenseKey);
    }

    /**
     * setSelected fires no ActionEvent, so the click handlers do not run here, and update must be
     * called explicitly to refresh which buttons are enabled.
     */
    public void setLicensed(boolean licensed) {
        if(licensed){
            licensedRadioButton.setSelected(true);
        }else{
            freeRadioButton.setSelected(true);
        }
        
        // online does not apply to licensed
        update();
    }
    
    /**
     * The group keeps exactly one of licensed and free selected, so false here means free mode.
     */
    public boolean isLicensed() {
        return licensedRadioButton.isSelected();
    }

    /**
     * Only the selection changes here; enabling depends solely on the licensed choice, so no
     * update is needed. A disabled button still holds and reports its selection.
     */
    public void setOnline(boolean online) {
        if(online){
            onlineRadioButton.setSelected(true);
        }else{
            offlineRadioButton.setSelected(true);
        }
    }
    
    /**
     * Reports the online button even while licensed is selected and the free-mode buttons are
     * disabled, so callers get the last online choice in either mode. Until setOnline runs,
     * neither free-mode button is selected and this returns false.
     */
    public boolean isOnline() {
        return onlineRadioButton.isSelected();
    }
    
    /**
     * Example: with licensed selected, licensed is true, so online and offline are disabled;
     * selecting free enables both again.
     */
    private void update(){
        boolean licensed = isLicensed();
        onlineRadioButton.setEnabled(!licensed);
        offlineRadioButton.setEnabled(!licensed);
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Despite its name, this group makes licensed and free mutually exclusive.
        javax.swing.ButtonGroup licensedButtonGroup = new javax.swing.ButtonGroup();
        // This group holds only online and offline, keeping those two exclusive independently of
        // the licensed or free choice.
        javax.swing.ButtonGroup freeButtonGroup = new javax.swing.ButtonGroup();
        licenseWebLinksPanel = new com.dalnono.elnero.licensing.ui.wizard.LicenseWebLinksPanel();
        javax.swing.JLabel choiceLabel = new javax.swing.JLabel();
        licensedRadioButton = new javax.swing.JRadioButton();
        licensedTextArea = new javax.swing.JTextArea();
        freeRadioButton = new javax.swing.JRadioButton();
        offlineRadioButton = new javax.swing.JRadioButton();
        onlineRadioButton = new javax.swing.JRadioButton();
        offlineTextArea = new javax.swing.JTextArea();
        onlineTextArea = new javax.swing.JTextArea();
        javax.swing.JPanel dummyPanel = new javax.swing.JPanel();

        // Rows run top to bottom: links, label, licensed, its text, free, online, its text,
        // offline, its text, and then a filler in row 9.
        setLayout(new java.awt.GridBagLayout());

        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        // No gridx or gridy is set, so the defaults place this first component in the first cell,
        // row 0, spanning the full width.
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        add(licenseWebLinksPanel, gridBagConstraints);

        org.openide.awt.Mnemonics.setLocalizedText(choiceLabel, org.openide.util.NbBundle.getMessage(LicenseModePanel.class, "LicenseModePanel.choiceLabel.text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(4, 0, 4, 4);
        add(choiceLabel, gridBagConstraints);

        licensedButtonGroup.add(licensedRadioButton);
        // Licensed starts selected, so a panel that never receives setLicensed still reports
        // isLicensed as true.
        licensedRadioButton.setSelected(true);
        org.openide.awt.Mnemonics.setLocalizedText(licensedRadioButton, org.openide.util.NbBundle.getMessage(LicenseModePanel.class, "LicenseModePanel.licensedRadioButton.text")); // NOI18N
        licensedRadioButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                licensedRadioButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(6, 6, 0, 0);
        add(licensedRadioButton, gridBagConstraints);

        licensedTextArea.setEditable(false);
        licensedTextArea.setColumns(20);
        licensedTextArea.setLineWrap(true);
        licensedTextArea.setRows(3);
        // The description text comes from the package resource bundle, so wording changes belong
        // there.
        licensedTextArea.setText(org.openide.util.NbBundle.getMessage(LicenseModePanel.class, "LicenseModePanel.licensedTextArea.text")); // NOI18N
        licensedTextArea.setWrapStyleWord(true);
        licensedTextArea.setMargin(new java.awt.Insets(0, 4, 0, 4));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        // The 68-pixel left inset indents each description under its radio label. Online and
        // offline use 40, so the layout reads as licensed or free, then online or offline, then
        // the descriptions.
        gridBagConstraints.insets = new java.awt.Insets(0, 68, 0, 6);
        add(licensedTextArea, gridBagConstraints);

        licensedButtonGroup.add(freeRadioButton);
        org.openide.awt.Mnemonics.setLocalizedText(freeRadioButton, org.openide.util.NbBundle.getMessage(LicenseModePanel.class, "LicenseModePanel.freeRadioButton.text")); // NOI18N
        freeRadioButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                freeRadioButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(0, 6, 0, 0);
        add(freeRadioButton, gridBagConstraints);

        // Offline is added before online, but its gridy of 7 places it below the online
        // description in row 6.
        freeButtonGroup.add(offlineRadioButton);
        org.openide.awt.Mnemonics.setLocalizedText(offlineRadioButton, org.openide.util.NbBundle.getMessage(LicenseModePanel.class, "LicenseModePanel.offlineRadioButton.text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(0, 40, 0, 6);
        add(offlineRadioButton, gridBagConstraints);

        freeButtonGroup.add(onlineRadioButton);
        org.openide.awt.Mnemonics.setLocalizedText(onlineRadioButton, org.openide.util.NbBundle.getMessage(LicenseModePanel.class, "LicenseModePanel.onlineRadioButton.text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(0, 40, 0, 6);
        add(onlineRadioButton, gridBagConstraints);

        offlineTextArea.setEditable(false);
        offlineTextArea.setColumns(20);
        offlineTextArea.setLineWrap(true);
        offlineTextArea.setRows(3);
        offlineTextArea.setText(org.openide.util.NbBundle.getMessage(LicenseModePanel.class, "LicenseModePanel.offlineTextArea.text")); // NOI18N
        offlineTextArea.setWrapStyleWord(true);
        offlineTextArea.setMargin(new java.awt.Insets(0, 4, 0, 4));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 68, 0, 6);
        add(offlineTextArea, gridBagConstraints);

        onlineTextArea.setEditable(false);
        onlineTextArea.setColumns(20);
        onlineTextArea.setLineWrap(true);
        onlineTextArea.setRows(3);
        onlineTextArea.setText(org.openide.util.NbBundle.getMessage(LicenseModePanel.class, "LicenseModePanel.onlineTextArea.text")); // NOI18N
        onlineTextArea.setWrapStyleWord(true);
        onlineTextArea.setMargin(new java.awt.Insets(0, 4, 0, 4));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 68, 0, 6);
        add(onlineTextArea, gridBagConstraints);

        // The filler has zero minimum and preferred size and can stretch to Short.MAX_VALUE, so it
        // takes up space without showing anything.
        javax.swing.GroupLayout dummyPanelLayout = new javax.swing.GroupLayout(dummyPanel);
        dummyPanel.setLayout(dummyPanelLayout);
        dummyPanelLayout.setHorizontalGroup(
            dummyPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );
        dummyPanelLayout.setVerticalGroup(
            dummyPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );
        // Row 9 keeps the filler below every visible row.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        // The filler is the only component with vertical weight, so it absorbs all extra height
        // and keeps the rows above packed at the top.
        gridBagConstraints.weighty = 1.0;
        add(dummyPanel, gridBagConstraints);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Neither online nor offline has a handler, because their choice does not affect which buttons
     * are enabled.
     */
    private void freeRadioButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_freeRadioButtonActionPerformed
        update();
    }//GEN-LAST:event_freeRadioButtonActionPerformed

    private void licensedRadioButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_licensedRadioButtonActionPerformed
        update();
    }//GEN-LAST:event_licensedRadioButtonActionPerformed


    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JRadioButton freeRadioButton;
    /**
     * The key passed to setLicenseKey is forwarded to this links panel, which sits in row 0.
     */
    private com.dalnono.elnero.licensing.ui.wizard.LicenseWebLinksPanel licenseWebLinksPanel;
    private javax.swing.JRadioButton licensedRadioButton;
    private javax.swing.JTextArea licensedTextArea;
    private javax.swing.JRadioButton offlineRadioButton;
    private javax.swing.JTextArea offlineTextArea;
    private javax.swing.JRadioButton onlineRadioButton;
    private javax.swing.JTextArea onlineTextArea;
    // End of variables declaration//GEN-END:variables
    
}
