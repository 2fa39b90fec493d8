/*
 * Connects an ArrayEditorTextBox to an array-typed form field, converting between the box's
 * Object[] value and the field's declared array class through Converter. Edits in the box's
 * document and Enter actions are both reported as editing-finished events.
 */
package com.dalnono.elnero.typing.editing.form.adapters;

import com.dalnono.elnero.typing.Converter;
import com.dalnono.elnero.typing.editing.controls.ArrayEditorTextBox;

import java.lang.reflect.Array;
import java.text.Format;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class ArrayEditorAdapter extends AbstractControlAdapter<ArrayEditorTextBox, Object>
{
    /**
     * Array class of the field; its component type drives both conversions.
     */
    private Class _type;
    private Format _format;

    public ArrayEditorAdapter(Class type)
    {
        this(type, null);
    }

    /**
     * The format can be null and is passed to the box unchanged.
     */
    public ArrayEditorAdapter(Class type, Format format)
    {
        _type = type;
        _format = format;
    }
    
    @Override
    public ArrayEditorTextBox create()
    {
        ArrayEditorTextBox box = new ArrayEditorTextBox(_type, _format);
        // Every insert, remove or attribute change fires editing finished, so listeners hear it on
        // each edit. The DocumentEvent goes to the Object overload, so it becomes the event source
        // and the id is 0.
        box.addDocumentListener(new DocumentListener() {

            public void insertUpdate(DocumentEvent e) {
                fireEditingFinished(e);
            }

            public void removeUpdate(DocumentEvent e) {
                fireEditingFinished(e);
            }

            public void changedUpdate(DocumentEvent e) {
                fireEditingFinished(e);
            }
        });
        
        // Matches the ActionEvent overload, which keeps the box's source and id.
        box.addActionListener(this::fireEditingFinished);
        
        return box;
    }
    
    @Override
    protected void set(ArrayEditorTextBox component, Object value) {
        // The box needs Object[], so the value is first converted to an array of the reference
        // type for the field's component type before the cast.
        component.setValue((Object[]) Converter.changeArrayType(value, Converter.getReferenceType(_type.getComponentType())));
    }
    
    @Override
    protected Object get(ArrayEditorTextBox component) {
        Object value = component.getValue();
        // Converts back to the declared component type, which may give a primitive array.
        value = Converter.changeArrayType(value, _type.getComponentType());
        return value;
    }

    @Override
    protected boolean empty(ArrayEditorTextBox component) {
        // get() may yield a primitive array, so the length is read reflectively.
        Object value = get(component);
        return value == null || Array.getLength(value) == 0;
    }
}
