/*
 * Edits a TimeSpan as text and delegates conversion in both directions to a
 * TimeSpanPropertyEditor. Reading the value parses the text and writes the delegate's formatted
 * form back into the field, and pressing Enter triggers such a read.
 */
package com.dalnono.elnero.typing.editing.form.adapters;

import com.dalnono.elnero.typing.editing.propertygrid.editors.TimeSpanPropertyEditor;
import com.dalnono.elnero.typing.types.TimeSpan;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;

class TimeSpanEditorAdapter extends AbstractControlAdapter<JTextField, TimeSpan>
{
    /**
     * Created lazily on first use and shared by set and get, so it also holds the last value
     * converted.
     */
    private TimeSpanPropertyEditor _delegate;
    
    @Override
    public JTextField create()
    {
        final JTextField textField = new JTextField();
        textField.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // parsing the text normalizes it in the field
                get(textField);
            }
        });
        
        return textField;
    }
    
    private TimeSpanPropertyEditor getDelegate()
    {
        if(_delegate == null)
        {
            _delegate = new TimeSpanPropertyEditor();
        }
        return _delegate;
    }

    @Override
    protected void set(JTextField component, TimeSpan value)
    {
        getDelegate().setValue(value);
        component.setText(getDelegate().getAsText());
    }

    @Override
    protected TimeSpan get(JTextField component)
    {
        String text = component.getText();
        getDelegate().setAsText(text);
        // Writing the parsed value back replaces the typed text with the delegate's text, so every
        // call to get can change what the field shows.
        TimeSpan timeSpan = (TimeSpan)getDelegate().getValue();
        set(component, timeSpan);
        return timeSpan;
    }

    @Override
    protected boolean empty(JTextField component)
    {
        // Always false, so a blank field is never treated as empty.
        return false;
    }
}
