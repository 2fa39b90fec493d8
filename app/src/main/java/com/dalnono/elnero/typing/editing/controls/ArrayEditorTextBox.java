/*
 * Provides a compact array editor: a text field holding the array in text form, and a "..." button
 * that opens a modal dialog with an ArrayEditorPanel. Text is converted to and from the array type
 * with FormattedConverter and the optional Format. When the dialog is confirmed, the panel's items
 * are written back to the text and listeners receive an action with command "valueSet". Listeners
 * also receive the text field's own action events, and can attach document listeners directly to
 * its text.
 */
package com.dalnono.elnero.typing.editing.controls;

import com.dalnono.elnero.typing.Converter;
import com.dalnono.elnero.typing.FormattedConverter;
import com.dalnono.elnero.typing.editing.UnsupportedEditorException;
import com.dalnono.elnero.typing.editing.form.adapters.DefaultAdapterFactory;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.Format;
import java.text.ParseException;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentListener;
import javax.swing.event.EventListenerList;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.util.Exceptions;

/**
 * Control to edit array of fixed types
 *
 */
public class ArrayEditorTextBox extends JPanel {
    /**
     * Always an array type, which the constructor checks; its component type selects the item
     * editor and the element type of the converted arrays.
     */
    private Class _type;
    private JTextField _textField;
    /**
     * Created on first browse and reused afterwards; each browse reloads it from the current text.
     */
    private ArrayEditorPanel _browser;
    /**
     * Created on first addActionListener, so fireActionPerformed does nothing until then.
     */
    private EventListenerList _listeners;
    private Format _format;
    
    public ArrayEditorTextBox(Class type) {
        this(type, null);
    }
    
    public ArrayEditorTextBox(Class type, Format format) {
        super(new BorderLayout(0, 0));
        if(type == null)
            throw new IllegalArgumentException("Type cannot be null");
        if(!type.isArray())
            throw new IllegalArgumentException("ArrayEditorTextBox can only be used with array types");
        _type = type;
        _format = format;
        
        _textField = new JTextField();
        JButton browseButton = new JButton("...");
        browseButton.setMargin(new Insets(0, 1, 0, 1));
        browseButton.setFocusPainted(false);
        
        add(_textField, BorderLayout.CENTER);
        add(browseButton, BorderLayout.EAST);     
        
        browseButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                browse();
            } 
        });
        
        _textField.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                fireActionPerformed(e);
            } 
        });        
    }
    
    private EventListenerList listeners(){
        if(_listeners == null)
            _listeners = new EventListenerList();
        return _listeners;
    }
    
    public void addDocumentListener(final DocumentListener listener){
        _textField.getDocument().addDocumentListener(listener);
    }
    
    public void removeDocumentListener(final DocumentListener listener){
        _textField.getDocument().removeDocumentListener(listener);
    }
    
    public void addActionListener(final ActionListener listener){
        listeners().add(ActionListener.class, listener);
    }
    
    public void removeActiontListener(final ActionListener listener){
        listeners().remove(ActionListener.class, listener);
    }
    
    protected void fireActionPerformed(final ActionEvent e){
        if(_listeners != null){
            for (final ActionListener l : _listeners.getListeners(ActionListener.class)) {
                l.actionPerformed(e);
            }
        }
    } 
    
    private void browse(){
        if(_browser == null) {
            try {
                _browser = new ArrayEditorPanel(
                        DefaultAdapterFactory.instance().create(_type.getComponentType(), _format), _format);
            } catch (UnsupportedEditorException ex) {
                Exceptions.printStackTrace(ex);
                return;
            }
        }
        
        // Text that fails to parse gives null here, which opens the panel with an empty list.
        _browser.setValue(getValue());
        
        if (showBrowseDialog(_browser)) {
            // The panel returns Object[], so it is converted to an array of the reference type
            // reported for the component type before being cast and turned back into text.
            setValue((Object[])Converter.changeArrayType(_browser.getValue(), Converter.getReferenceType(_type.getComponentType()))); 
            fireActionPerformed(new ActionEvent(this, 0, "valueSet"));
        }        
    }  
    
    public String getText(){
        return _textField.getText();
    }

    public void setText(final String text){
        _textField.setText(text);
        validate();
    }    
    /**
     * Returns null instead of throwing when the text cannot be parsed. The result is converted as
     * in browse, so arrays of primitive component types can still be returned as Object[].
     */
    public Object[] getValue(){
        try {
            Object array = FormattedConverter.convertFrom(_textField.getText(), _type, _format);
            return (Object[])Converter.changeArrayType(array, Converter.getReferenceType(_type.getComponentType()));
        } catch (ParseException ex) {
            return null;
        }
    } 
    
    public void setValue(final Object[] value){
        _textField.setText(FormattedConverter.convertTo(value, _type, _format));
    }    
    
    /**
     * The dialog is modal, so setVisible blocks until it closes. Only the OK button gives true;
     * Cancel or closing the window gives false.
     */
    private boolean showBrowseDialog(Object payload){
        DialogDescriptor dd = new DialogDescriptor(payload, 
                "Array Editor", true, DialogDescriptor.OK_CANCEL_OPTION, DialogDescriptor.OK_OPTION, null);
        
        dd.setClosingOptions(new Object[] {
            DialogDescriptor.OK_OPTION,
            DialogDescriptor.CANCEL_OPTION
        });
        
        Dialog dialog = DialogDisplayer.getDefault().createDialog(dd);
        dialog.setResizable(true);
        dialog.setLocationRelativeTo(null);
        dialog.setVisible(true);        
        
        return dd.getValue() == DialogDescriptor.OK_OPTION;
    }
}
