/*
 * Placeholder panel that stands in for a certificate detail view: one centred label on a
 * background taken from the look-and-feel defaults. The label starts with bundled text, and
 * setLabelText can replace it, for example with an error message.
 */
package com.dalnono.elnero.certificates.ui.manager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import org.openide.util.NbBundle;

class EmptyCertificateView extends JPanel {

    /**
     * Creates new form EmptyCertificateView
     */
    public EmptyCertificateView() {
        initComponents();
    }

    public void setLabelText(String remoteError) {
        jLabel1.setText(remoteError);
    }

    private void initComponents() {

        jLabel1 = new JLabel();

        // Colours come from custom look-and-feel keys, and getColor returns null when a key has no
        // entry.
        setBackground(UIManager.getLookAndFeelDefaults().getColor("detail-view-empty-bg"));
        // This is only a preferred size; BorderLayout stretches the label over the whole panel.
        setPreferredSize(new Dimension(600, 420));
        setLayout(new BorderLayout());

        jLabel1.setBackground(UIManager.getLookAndFeelDefaults().getColor("transform-manager-base-panel-bg"));
        jLabel1.setForeground(UIManager.getLookAndFeelDefaults().getColor("7-description-foreground"));
        jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel1.setText(NbBundle.getMessage(EmptyCertificateView.class, "EmptyCertificateView.jLabel1.text")); // NOI18N
        jLabel1.setAlignmentX(Component.CENTER_ALIGNMENT);
        jLabel1.setHorizontalTextPosition(SwingConstants.CENTER);
        add(jLabel1, BorderLayout.CENTER);
    }

    public JLabel jLabel1;
}
