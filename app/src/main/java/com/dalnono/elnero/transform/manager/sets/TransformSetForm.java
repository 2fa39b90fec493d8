package com.dalnono.elnero.transform.manager.sets;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.EventListenerList;

/**
 * Form for a transform set's name and description; edits to the name fire ChangeEvents so the
 * dialog can revalidate.
 */
class TransformSetForm extends JPanel {
    private final EventListenerList _listeners = new EventListenerList();
    /**
     * 30 columns set each field's preferred width, which the layout then stretches.
     */
    private final JTextField _name = new JTextField(30);
    private final JTextField _description = new JTextField(30);

    public TransformSetForm() {
        setName("Transform Set");
        setLayout(new GridBagLayout());
        addRow(0, "Name", _name);
        addRow(1, "Description", _description);
        // Only name edits fire changes; description edits never notify listeners.
        _name.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                fireChange();
            }

            public void removeUpdate(DocumentEvent e) {
                fireChange();
            }

            public void changedUpdate(DocumentEvent e) {
                fireChange();
            }
        });
    }

    private void addRow(int row, String label, JTextField field) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = row;
        c.insets = new Insets(5, 5, 5, 5);
        // Labels line up against their fields; the fields take the extra width.
        c.anchor = GridBagConstraints.LINE_END;
        add(new JLabel(label), c);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        add(field, c);
    }

    private void fireChange() {
        ChangeEvent evt = new ChangeEvent(this);
        for (ChangeListener l : _listeners.getListeners(ChangeListener.class)) {
            l.stateChanged(evt);
        }
    }

    public void addChangeListener(ChangeListener listener) {
        _listeners.add(ChangeListener.class, listener);
    }

    public String getSetName() {
        return _name.getText();
    }

    public void setSetName(String name) {
        // setText fires document events on the name, so listeners hear of this change too.
        _name.setText(name);
    }

    public String getDescription() {
        return _description.getText();
    }

    public void setDescription(String description) {
        _description.setText(description);
    }

    public void setNameEnabled(boolean enabled) {
        // A disabled name field still shows its text and still returns it from getSetName.
        _name.setEnabled(enabled);
    }
}
