/*
 * Binds a single-line Swing text field to a URL value for the form editor: create builds the field
 * and wires its events into the adapter's notifications, set and get convert between URL and text,
 * and empty tests the raw text. Pressing Enter reports editing finished, while every insert,
 * remove or attribute change in the field's document reports a change.
 */
package com.dalnono.elnero.typing.editing.form.adapters;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class UrlTextBoxAdapter extends AbstractControlAdapter<JTextField, URL>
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
                UrlTextBoxAdapter.this.fireEditingFinished(e); 
            } 
        } );
        control.getDocument().addDocumentListener(new DocumentListener() {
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
     * Overridable hook so a subclass can supply a different JTextField; the default field is 25
     * columns wide.
     */
    protected JTextField createTextComponent()
    {
        return new JTextField(25);
    }

    @Override
    protected void set(JTextField component, URL value)
    {
        if(value == null)
            component.setText("");
        else
            component.setText(value.toString());
    }

    @Override
    protected URL get(JTextField component)
    {
        // Surrounding whitespace is dropped, so a field holding only spaces yields null rather
        // than a parse error.
        String s = component.getText().trim();

        if(s.isEmpty())
            return null;
        
        URL url = null;

        try {
            url = new URL(s);
        } catch (MalformedURLException ex) {
            // A malformed string such as "abc" goes to handleError; if that returns, null is
            // returned just as for empty text.
            handleError(ex);
        }

        return url;
    }

    @Override
    protected boolean empty(JTextField component)
    {
        // Compares the untrimmed text, so whitespace-only text does not count as empty here even
        // though get returns null for it.
        return "".equals(component.getText());
    }
}
