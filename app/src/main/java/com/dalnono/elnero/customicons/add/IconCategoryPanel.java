package com.dalnono.elnero.customicons.add;

import com.dalnono.elnero.util.ui.dialog.ChangeEventPropagator;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeListener;

/**
 * Editable list of the icon categories: the user picks one or types a new one.
 */
public class IconCategoryPanel extends JPanel {
    private final ChangeEventPropagator _changeSupport = new ChangeEventPropagator(this);
    private final JComboBox<String> _categoryComboBox = new JComboBox<>();

    public IconCategoryPanel() {
        setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(6, 6, 6, 6);
        add(new JLabel("Category"), gbc);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        _categoryComboBox.setEditable(true);
        add(_categoryComboBox, gbc);
        // typing and picking both change the category
        _categoryComboBox.addActionListener(_changeSupport);
        // An editable combo box fires its action event only on Enter or a selection, so keystrokes
        // are caught on the editor's document.
        editor().getDocument().addDocumentListener(_changeSupport);
    }

    private JTextField editor() {
        return (JTextField) _categoryComboBox.getEditor().getEditorComponent();
    }

    public void addChangeListener(ChangeListener listener) {
        _changeSupport.addChangeListener(listener);
    }

    /**
     * Appends to the items already present, so calling this twice lists categories twice.
     */
    public void setCategories(String[] categories) {
        for (String category : categories) {
            _categoryComboBox.addItem(category);
        }
    }

    /**
     * Because the box is editable, a category that is not in the list still shows in the editor.
     */
    public void setSelectedCategory(String category) {
        _categoryComboBox.setSelectedItem(category);
    }

    /**
     * Reads the editor text, not the selected item, so a typed but uncommitted category counts; it
     * may be empty.
     */
    public String getSelectedCategory() {
        return editor().getText();
    }
}
