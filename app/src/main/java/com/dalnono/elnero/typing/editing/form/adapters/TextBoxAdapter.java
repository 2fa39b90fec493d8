/*
 * Plain text editor around a JTextField of 25 columns. Every insert, removal or attribute change
 * in the document fires a change notification, and Enter fires editing-finished. Values are held
 * as text, and createTextComponent is the hook that PasswordFieldAdapter overrides to supply its
 * own field.
 */
package com.dalnono.elnero.typing.editing.form.adapters;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class TextBoxAdapter extends AbstractControlAdapter<JTextField, String>
{
    @Override
    public JTextField create()
    {
        JTextField control = createTextComponent();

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
    
    protected JTextField createTextComponent()
    {
        return new JTextField(25);
    }

    @Override
    public void setValue(Component component, Object value)
    {
        // Any object is shown through its toString(). Null stays null, and set() turns it into an
        // empty field.
        super.setValue(component, value != null ? value.toString() : null);
    }
    
    @Override
    protected void set(JTextField component, String value)
    {
        if(value == null)
        {
            component.setText("");
        }
        else
        {
            component.setText(value);
        }
    }

    @Override
    protected String get(JTextField component)
    {
        return component.getText();
    }

    @Override
    protected boolean empty(JTextField component)
    {
        // The raw text is compared, so a field holding only spaces is not empty.
        return "".equals(component.getText());
    }
}
