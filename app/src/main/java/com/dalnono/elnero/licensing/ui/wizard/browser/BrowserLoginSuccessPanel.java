/*
 * Builds a static confirmation panel: a bold header in the top-left cell and, below it, a nested
 * panel with a centered success image above a centered message. All texts come from the resource
 * bundle, and the image is loaded from the classpath. The panel keeps no state and registers no
 * listeners; apart from the constructor it exposes nothing of its own, so it is only shown, never
 * queried.
 */
package com.dalnono.elnero.licensing.ui.wizard.browser;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.openide.awt.Mnemonics;
import org.openide.util.NbBundle;

public class BrowserLoginSuccessPanel extends javax.swing.JPanel {

    public BrowserLoginSuccessPanel() {
        initComponents();
        // The same two-point bold enlargement as the login options header, done after
        // initComponents has created and labelled header1.
        this.header1.setFont(this.header1.getFont().deriveFont(Font.BOLD, this.header1.getFont().getSize() + 2));
    }
    
    private void initComponents() {
        this.header1 = new JLabel();
        this.jPanel1 = new JPanel();
        this.successImage = new JLabel();
        this.haveFunLabel = new JLabel();

        this.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        this.setLayout(new GridBagLayout());

        Mnemonics.setLocalizedText(this.header1, NbBundle.getMessage(BrowserLoginSuccessPanel.class, "BrowserLoginSuccessPanel.header1.text")); // NOI18N
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        this.add(this.header1, gridBagConstraints);

        // The 10-pixel vertical gap separates the image in NORTH from the message in CENTER.
        this.jPanel1.setLayout(new BorderLayout(0, 10));

        this.successImage.setHorizontalAlignment(SwingConstants.CENTER);
        this.successImage.setIcon(new ImageIcon(getClass().getResource("/com/dalnono/elnero/licensing/ui/resources/success.png"))); // NOI18N
        // The image label also receives bundle text, which appears beside the icon whenever that
        // bundle value is not empty.
        Mnemonics.setLocalizedText(this.successImage, NbBundle.getMessage(BrowserLoginSuccessPanel.class, "BrowserLoginSuccessPanel.successImage.text")); // NOI18N
        this.jPanel1.add(this.successImage, BorderLayout.NORTH);

        this.haveFunLabel.setHorizontalAlignment(SwingConstants.CENTER);
        Mnemonics.setLocalizedText(this.haveFunLabel, NbBundle.getMessage(BrowserLoginSuccessPanel.class, "BrowserLoginSuccessPanel.haveFunLabel.text")); // NOI18N
        this.jPanel1.add(this.haveFunLabel, BorderLayout.CENTER);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        // These weights give all spare room to this cell; with no fill set, the nested panel keeps
        // its preferred size and is centered in that space, while the header stays at its top-left
        // anchor.
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        this.add(this.jPanel1, gridBagConstraints);
    }

    private JLabel haveFunLabel;
    private JLabel header1;
    private JPanel jPanel1;
    private JLabel successImage;
}
