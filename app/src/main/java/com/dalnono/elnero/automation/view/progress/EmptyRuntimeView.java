/*
 * Shows a panel with one centred label, coloured from look-and-feel defaults, whose text comes
 * from the package's message bundle.
 */
package com.dalnono.elnero.automation.view.progress;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import org.openide.awt.Mnemonics;
import org.openide.util.NbBundle;

public class EmptyRuntimeView extends JPanel {

    /**
     * Creates new form EmptyRuntimeView
     */
    public EmptyRuntimeView() {
        initComponents();
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        JLabel jLabel1 = new JLabel();

        // If the look-and-feel has no colour under this key, getColor returns null and the panel
        // inherits its parent's background.
        setBackground(UIManager.getLookAndFeelDefaults().getColor("run-view-empty-bg"));
        setLayout(new BorderLayout());

        jLabel1.setForeground(UIManager.getLookAndFeelDefaults().getColor("7-description-foreground"));
        jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
        // Mnemonics reads any mnemonic marker in the bundle text and sets both the label's text
        // and its mnemonic from it.
        Mnemonics.setLocalizedText(jLabel1, NbBundle.getMessage(EmptyRuntimeView.class, "EmptyRuntimeView.jLabel1.text")); // NOI18N
        add(jLabel1, BorderLayout.CENTER);
    }// </editor-fold>//GEN-END:initComponents

}
