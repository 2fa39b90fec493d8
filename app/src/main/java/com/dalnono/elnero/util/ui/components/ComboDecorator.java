/*
 * Makes a JComboBox filter its entries as the user types. The full item list is kept aside, and
 * after each key release the model is rebuilt from the items whose display text contains the typed
 * text, ignoring case.
 */
package com.dalnono.elnero.util.ui.components;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class ComboDecorator {
    public ComboDecorator() {
    }

    /**
     * Snapshots the combo's current items as the full list to filter from.
     */
    public static void decorate(final JComboBox combo, boolean editable) {
        final List items = new ArrayList();

        for(int i = 0; i < combo.getItemCount(); ++i) {
            items.add(combo.getItemAt(i));
        }

        decorate(combo, editable, items);
    }

    public static void decorate(final JComboBox combo, boolean editable, final List<Object> items) {
        combo.setEditable(editable);
        combo.setModel(new DefaultComboBoxModel(items.toArray()));
        // The editor component must be a JTextField; the cast fails otherwise.
        final JTextField textField = (JTextField)combo.getEditor().getEditorComponent();
        textField.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                // invokeLater defers the filter so it reads the field's text after the key has
                // been handled. Each filter starts again from the full items list, not from the
                // last filtered model.
                SwingUtilities.invokeLater(() -> {
                    ComboDecorator.comboFilter(textField.getText(), combo, items);
                });
            }
        });
    }

    private static void comboFilter(String enteredText, JComboBox combo, List<Object> items) {
        List<Object> entriesFiltered = new ArrayList();
        Iterator<Object> iterator = items.iterator();

        while(iterator.hasNext()) {
            Object item = iterator.next();
            String comboDisplayValue = ElneroSpecComboRenderer.getComboDisplayValue(item);
            // Items without a display value never match, while an empty entry matches every other
            // item. For example, typing "al" keeps "Alpha" and "Salt" and drops "Beta".
            if (comboDisplayValue != null && comboDisplayValue.toLowerCase().contains(enteredText.toLowerCase())) {
                entriesFiltered.add(item);
            }
        }

        // With no match, the model is left unchanged and only the popup closes. With a match, the
        // typed text is set back as the selected item so that rebuilding the model does not
        // replace what the user is typing.
        if (entriesFiltered.size() > 0) {
            combo.setModel(new DefaultComboBoxModel(entriesFiltered.toArray()));
            combo.setSelectedItem(enteredText);
            combo.showPopup();
        } else {
            combo.hidePopup();
        }

    }
}
