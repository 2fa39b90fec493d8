package com.dalnono.elnero.entity.manager.forms;

import com.dalnono.elnero.util.ui.dialog.ChangeEventPropagator;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * Form asking the user to pick an existing entity category or type a new one.
 */
public class CategoryForm extends JPanel
{
    /**
     * The combo box is editable so that a category not yet in the list can be typed.
     */
    private final JComboBox<String> _category = new JComboBox<String>();
    private final ChangeEventPropagator _changeSupport = new ChangeEventPropagator(this);

    public CategoryForm()
    {
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        setLayout(new BorderLayout());
        add(new JLabel("Choose the category the entity is listed under, or type a new one:"), BorderLayout.NORTH);

        JPanel body = new JPanel(new BorderLayout(5, 0));
        body.setBorder(BorderFactory.createEmptyBorder(10, 15, 5, 5));
        body.add(new JLabel("Category:"), BorderLayout.WEST);
        _category.setEditable(true);
        body.add(_category, BorderLayout.CENTER);
        // Kept at the top so the combo box keeps its own height.
        JPanel top = new JPanel(new BorderLayout());
        top.add(body, BorderLayout.NORTH);
        add(top, BorderLayout.CENTER);

        // Both picking an item and typing in the editor are passed on as a ChangeEvent so the
        // controller can validate again.
        _category.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                fireChange();
            }
        });
        ((JTextComponent)_category.getEditor().getEditorComponent()).getDocument().addDocumentListener(new DocumentListener()
        {
            @Override
            public void insertUpdate(DocumentEvent e)
            {
                fireChange();
            }

            @Override
            public void removeUpdate(DocumentEvent e)
            {
                fireChange();
            }

            @Override
            public void changedUpdate(DocumentEvent e)
            {
                fireChange();
            }
        });
    }

    private void fireChange()
    {
        _changeSupport.stateChanged(new ChangeEvent(this));
    }

    public void addChangeListener(ChangeListener listener)
    {
        _changeSupport.addChangeListener(listener);
    }

    public void removeChangeListener(ChangeListener listener)
    {
        _changeSupport.removeChangeListener(listener);
    }

    public void setCategories(String[] categories)
    {
        // Null gives an empty list. The model is replaced whole.
        _category.setModel(new DefaultComboBoxModel<String>(categories == null ? new String[0] : categories));
    }

    /**
     * Returns the text in the editor, which is either a listed category or a typed one.
     */
    public String getSelectedCategory()
    {
        // This reads the editor and not getSelectedItem, because typed text becomes the selected
        // item only once it is committed.
        return ((JTextComponent)_category.getEditor().getEditorComponent()).getText();
    }

    public void setSelectedCategory(String category)
    {
        // Null clears the editor. Because the box is editable, a value not in the list still
        // shows.
        _category.setSelectedItem(category);
    }
}
