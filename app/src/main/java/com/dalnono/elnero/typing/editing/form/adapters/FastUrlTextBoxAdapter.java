/*
 * Edits FastURL values in a text field. The field shows the URL's string form, and reading it
 * trims the text and builds a new FastURL, with blank text read as null. Every document edit fires
 * a change notification and Enter fires editing-finished, the same wiring as TextBoxAdapter.
 */
package com.dalnono.elnero.typing.editing.form.adapters;

import com.dalnono.elnero.util.FastURL;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class FastUrlTextBoxAdapter extends AbstractControlAdapter<JTextField, FastURL>
{
    @Override
    public JTextField create()
    {
        final JTextField control = createTextComponent();
        control.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                fireEditingFinished(e);
            }
        });
        control.getDocument().addDocumentListener(new DocumentListener()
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

        return control;
    }

    /**
     * Hook for subclasses to supply a different field; the 25 is the column width.
     */
    protected JTextField createTextComponent()
    {
        return new JTextField(25);
    }

    @Override
    public void setValue(Component component, Object value)
    {
        // Any non-null value that is not already a FastURL is converted through its string form,
        // so a plain String can be passed in directly.
        if (value != null && !(value instanceof FastURL))
            super.setValue(component, new FastURL(value.toString()));
        else
            super.setValue(component, value);
    }

    @Override
    protected void set(JTextField component, FastURL value)
    {
        if (value == null)
        {
            component.setText("");
        }
        else
        {
            component.setText(value.toString());
        }
    }

    @Override
    protected FastURL get(JTextField component)
    {
        String s = component.getText().trim();
        // Whitespace-only text also reads as null because the text is trimmed first, while empty()
        // below tests the untrimmed text.
        if (s.isEmpty())
            return null;
        return new FastURL(s);
    }

    @Override
    protected boolean empty(JTextField component)
    {
        return "".equals(component.getText());
    }
}
