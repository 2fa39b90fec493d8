/*
 * Adapts a JSpinner for numeric values. create() builds the spinner at the default value, installs
 * a number editor, then swaps in the model given through setModel, so that model has to be set
 * before create() is called. Every value change is fired again as a "valueChanged" action event,
 * and releasing Enter in the text field fires editing-finished. A spinner always holds a value, so
 * it is never empty and clear does nothing.
 */
package com.dalnono.elnero.typing.editing.form.adapters;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.DefaultFormatter;
import javax.swing.text.DefaultFormatterFactory;

class SpinnerAdapter<T> extends AbstractControlAdapter<JSpinner, T>
{
    private SpinnerModel _model;
    private T _defaultValue;
    
    public SpinnerAdapter(T defaultValue)
    {
        _defaultValue = defaultValue;
    }
    
    @Override
    public JSpinner create()
    {
         final JSpinner spinner = new JSpinner();
         spinner.setValue(_defaultValue);
         // Keeps the natural height but fixes the preferred width at 80 pixels.
         spinner.setPreferredSize(new Dimension(80, spinner.getPreferredSize().height));

                 
        // The text field's formatter factory is replaced with a plain DefaultFormatter. Text in
        // the field is then converted by that formatter rather than by one built from the editor's
        // decimal pattern.
        JFormattedTextField.AbstractFormatter format = new DefaultFormatter();
        DefaultFormatterFactory dff = new DefaultFormatterFactory(format);

        JSpinner.NumberEditor editor = new JSpinner.NumberEditor(spinner, "0.#########################");
        JFormattedTextField textField = editor.getTextField();
        textField.setFormatterFactory(dff);
        spinner.setEditor(editor);
                
        if(getModel() != null)
            spinner.setModel(getModel());
         
        spinner.addChangeListener(new ChangeListener()
        {
            @Override
            public void stateChanged(ChangeEvent e)
            {
                fireActionPerformed(spinner, 0, "valueChanged");
            }
        });        
        textField.addKeyListener(new KeyListener()
        {

            @Override
            public void keyTyped(KeyEvent e)
            {
            }

            @Override
            public void keyPressed(KeyEvent e)
            {
            }

            @Override
            public void keyReleased(KeyEvent e)
            {
                if (e.getKeyCode() == KeyEvent.VK_ENTER)
                    fireEditingFinished(spinner);
            }
        });
        return spinner;
    }

    @Override
    protected void set(JSpinner component, T value)
    {
        if(value != null)
        {
            // Both the model and the editor's text field are updated, so the field shows the new
            // number at once. A null value is ignored and leaves the old value in place.
            component.setValue(value);
            ((JSpinner.NumberEditor)component.getEditor()).getTextField().setValue(value);
        }
    }

    @Override
    protected T get(JSpinner component)
    {
        return (T)component.getValue();
    }

    @Override
    protected boolean empty(JSpinner component)
    {
        return false;
    }

    public SpinnerModel getModel()
    {
        return _model;
    }

    public void setModel(SpinnerModel model)
    {
        _model = model;
    }

    @Override
    public void clear(JSpinner component)
    {
        //not supported
    }

    @Override
    protected void setBackground(JSpinner component, Color color)
    {
        component.getEditor().setBackground(color);
    }
    
    @Override
    protected Color getBackground(JSpinner component)
    {
        return component.getEditor().getBackground();
    }
    
}
