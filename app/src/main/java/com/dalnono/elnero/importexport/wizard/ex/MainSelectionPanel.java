/*
 * Panel holding two radio buttons, "everything" and "custom", grouped so that selecting one clears
 * the other. Their labels and mnemonics come from the package's resource bundle. The buttons are
 * stacked vertically inside a 5-pixel empty border and pinned to the top of the panel. The boolean
 * accessors translate between a single flag and the selected button.
 */
package com.dalnono.elnero.importexport.wizard.ex;

import javax.swing.JPanel;

/**
 * The main selection panel.
 */
public final class MainSelectionPanel extends JPanel {

    private javax.swing.ButtonGroup buttonGroup1;
    private javax.swing.JRadioButton customRadioButton;
    private javax.swing.JRadioButton everythingRadioButton;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel4;

    public MainSelectionPanel() {
        initComponents();
    }

    /**
     * True only while the "everything" button is selected; selecting "custom" reads as false.
     */
    public boolean getExportEverything() {
        return everythingRadioButton.isSelected();
    }

    /**
     * Selecting one button is enough, because the button group deselects the other.
     */
    public void setExportEverything(boolean exportEverything) {
        if (exportEverything) {
            everythingRadioButton.setSelected(true);
        } else {
            customRadioButton.setSelected(true);
        }
    }

    private void initComponents() {
        buttonGroup1 = new javax.swing.ButtonGroup();
        jPanel1 = new javax.swing.JPanel();
        jPanel4 = new javax.swing.JPanel();
        everythingRadioButton = new javax.swing.JRadioButton();
        customRadioButton = new javax.swing.JRadioButton();

        setLayout(new java.awt.BorderLayout());

        jPanel1.setAlignmentX(java.awt.Component.LEFT_ALIGNMENT);
        jPanel1.setLayout(new java.awt.BorderLayout());

        jPanel4.setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 5, 5, 5));
        jPanel4.setLayout(new javax.swing.BoxLayout(jPanel4, javax.swing.BoxLayout.Y_AXIS));

        buttonGroup1.add(everythingRadioButton);
        // "Everything" starts selected, matching the default that `ExportWizard` seeds.
        everythingRadioButton.setSelected(true);
        org.openide.awt.Mnemonics.setLocalizedText(everythingRadioButton, org.openide.util.NbBundle.getMessage(MainSelectionPanel.class, "MainSelectionPanel.everythingRadioButton.text")); // NOI18N
        jPanel4.add(everythingRadioButton);

        buttonGroup1.add(customRadioButton);
        org.openide.awt.Mnemonics.setLocalizedText(customRadioButton, org.openide.util.NbBundle.getMessage(MainSelectionPanel.class, "MainSelectionPanel.customRadioButton.text")); // NOI18N
        jPanel4.add(customRadioButton);

        jPanel1.add(jPanel4, java.awt.BorderLayout.CENTER);

        // Placing the content in `NORTH` keeps the buttons at their preferred height at the top
        // instead of stretching them over the page.
        add(jPanel1, java.awt.BorderLayout.NORTH);
    }
}
