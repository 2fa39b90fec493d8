/*
 * A panel with a description label at the top and one replaceable editor in the centre of a
 * BorderLayout. setEditor removes the previous editor before adding the new one, and null just
 * clears it.
 */
package com.dalnono.elnero.automation.view.startup;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.openide.util.NbBundle;

public class MachineInputControl extends JPanel {
    private Component _editor;
    
    public MachineInputControl() {
        initComponents();
    }
    
    public void setEditor(final Component editor) {
        if(_editor != null) {
            remove(_editor);
        }
        _editor = editor;
        if(_editor != null) {
            add(_editor, BorderLayout.CENTER);
        }
    }
    
    public void setDescription(final String text) {
        _description.setText(text);
    }
    
    private void initComponents() {
        _description = new JLabel();

        setBorder(javax.swing.BorderFactory.createEmptyBorder(6, 6, 0, 6));
        setLayout(new java.awt.BorderLayout(10, 10));

        // The initial text comes from this bundle key and is replaced by setDescription.
        _description.setText(NbBundle.getMessage(MachineInputControl.class, "MachineInputControl._description.text")); // NOI18N
        add(_description, java.awt.BorderLayout.NORTH);
    }

    private javax.swing.JLabel _description;
}
