/*
 * Placeholder panel that shows one centered, localized message filling its whole area.
 */
package com.dalnono.elnero.detailview;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.openide.util.NbBundle;

class EmptyDetailView extends JPanel {
    private JLabel jLabel1;

    /** Creates new form EmptyDetailView */
    public EmptyDetailView() {
        initComponents();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        jLabel1 = new JLabel();

        setLayout(new BorderLayout());

        jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
        // The text comes from the resource bundle in this class's package, looked up under this
        // key.
        jLabel1.setText(NbBundle.getMessage(EmptyDetailView.class, "EmptyDetailView.jLabel1.text")); // NOI18N
        jLabel1.setAlignmentX(Component.CENTER_ALIGNMENT);
        jLabel1.setHorizontalTextPosition(SwingConstants.CENTER);
        // The BorderLayout center stretches the label over the whole panel, so its centered
        // alignment puts the text in the middle.
        add(jLabel1, BorderLayout.CENTER);
    }
}
