/*
 * Edits array-typed properties through an ArrayEditorPanel that is built on first request, with an
 * element editor taken from the default adapter factory for the array's component type. Values
 * flow both ways: updateEditor converts the current array to a reference-type Object[] for the
 * panel, and the panel's change listener calls updateValues, which converts the panel contents
 * back and unboxes them when the component type is primitive. setAsText runs the inherited parse
 * first and then refreshes the panel, so the text and the popup stay in step.
 */
package com.dalnono.elnero.typing.editing.propertygrid.editors;

import com.dalnono.elnero.typing.Converter;
import com.dalnono.elnero.typing.editing.UnsupportedEditorException;
import com.dalnono.elnero.typing.editing.controls.ArrayEditorPanel;
import com.dalnono.elnero.typing.editing.form.adapters.DefaultAdapterFactory;
import com.dalnono.elnero.util.ArrayUtilities;

import java.awt.Component;
import java.text.Format;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.openide.util.Exceptions;

class ArrayPropertyEditor extends TypePropertyEditor
{
    private ArrayEditorPanel _editor;
    
    public ArrayPropertyEditor(Class type, Format format)
    {
        super(type, format);
        // Checked here because getComponentType() returns null for non-array classes, and every
        // other method in this class relies on it.
        if(!type.isArray())
            throw new IllegalArgumentException("The array editor can only used with array types");
    }

    @Override
    public Component getCustomEditor()
    {
        // The panel is built once and reused, so later calls only return it.
        if(_editor == null)
        {
            try
            {
                _editor = new ArrayEditorPanel(DefaultAdapterFactory.instance().create(getType().getComponentType(), getFormat()), getFormat());
            }
            catch (UnsupportedEditorException ex)
            {
                // When no element editor exists for the component type, the trace is logged and
                // null is returned; _editor stays null, so the next call tries again.
                Exceptions.printStackTrace(ex);
                return null;
            }
            
            // The panel is filled before the listener is attached, so loading the current value
            // cannot trigger updateValues.
            updateEditor();
            _editor.addChangeListener(new ChangeListener()
            {
                public void stateChanged(ChangeEvent e)
                {
                    updateValues();
                }
            });
        }
        return _editor;    
    }
    
    private void updateEditor()
    {
        // Guarded because setAsText can run before the custom editor was ever requested. The array
        // is converted to the component's reference type because the panel works on Object[].
        if(_editor != null)
            _editor.setValue((Object[])Converter.changeArrayType(getValue(), Converter.getReferenceType(getType().getComponentType())));
    }
    
    private void updateValues()
    {
        Class componentType = getType().getComponentType();
        Object[] value = _editor.getValue();
        Class referenceType = Converter.getReferenceType(componentType);
        Object[] array = (Object[])Converter.changeArrayType(value, referenceType);
        // Arrays of object component types are stored as converted. Primitive ones must be
        // unboxed, because the property's type is the primitive array.
        if(!componentType.isPrimitive())
        {
            setValue(array);
        }
        else
        {
            // The boxed element class selects the matching toPrimitiveArray overload, so a
            // Double[] becomes a double[]. A class that matches none of these branches sets no
            // value.
            Class componentObjectType = array.getClass().getComponentType();
            if(Boolean.class.equals(componentObjectType))
                setValue(ArrayUtilities.toPrimitiveArray((Boolean[])array));
            else if(Character.class.equals(componentObjectType))
                setValue(ArrayUtilities.toPrimitiveArray((Character[])array));
            else if(Integer.class.equals(componentObjectType))
                setValue(ArrayUtilities.toPrimitiveArray((Integer[])array));
            else if(Byte.class.equals(componentObjectType))
                setValue(ArrayUtilities.toPrimitiveArray((Byte[])array));
            else if(Short.class.equals(componentObjectType))
                setValue(ArrayUtilities.toPrimitiveArray((Short[])array));
            else if(Long.class.equals(componentObjectType))
                setValue(ArrayUtilities.toPrimitiveArray((Long[])array));
            else if(Float.class.equals(componentObjectType))
                setValue(ArrayUtilities.toPrimitiveArray((Float[])array));
            else if(Double.class.equals(componentObjectType))
                setValue(ArrayUtilities.toPrimitiveArray((Double[])array));
        }
    }

    @Override
    public void setAsText(String s)
    {
        // The parsed value must be stored before updateEditor reads it back through getValue.
        super.setAsText(s);
        updateEditor();
    }

    @Override
    public boolean supportsCustomEditor()
    {
        return true;
    }
}
