/*
 * Edits a Character through a 25-column JTextField. Enter fires editing finished, and each
 * document edit fires a change event.
 */
package com.dalnono.elnero.typing.editing.form.adapters;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class CharacterAdapter extends AbstractControlAdapter<JTextField, Character> {
    @Override
    public JTextField create() {
        JTextField field = createTextComponent();

        field.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                fireEditingFinished(e);
            }
        });

        field.getDocument().addDocumentListener(new DocumentListener()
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

        return field;
    }

    /**
     * Subclasses can override this to supply a different text component; create still attaches the
     * same listeners.
     */
    protected JTextField createTextComponent()
    {
        return new JTextField(25);
    }

    @Override
    protected void set(JTextField component, Character value)
    {
        // Null shows as empty text.
        if(value == null)
            component.setText("");
        else
            component.setText(value.toString());
    }

    @Override
    protected Character get(JTextField component)
    {
        // Only the first character is read; any further characters are ignored. On empty text
        // charAt(0) throws StringIndexOutOfBoundsException, so empty() has to be checked first.
        return component.getText().charAt(0);
    }

    @Override
    protected boolean empty(JTextField component)
    {
        // Only fully empty text counts as empty; a single space is a value.
        return "".equals(component.getText());
    }
}
