/*
 * Wraps a descriptor property so it can be styled by highlight level, given a caller-supplied
 * editor, and compared with or reset to the descriptor's default value. Reads go through the base
 * class and then fall back to the descriptor default when the stored value is null, so the sheet
 * and the default checks both see the default in place of null.
 */
package com.dalnono.elnero.typing.editing.propertygrid;

import com.dalnono.elnero.typing.DataSource;
import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.HighlightStyle;

import java.beans.PropertyEditor;
import java.lang.reflect.InvocationTargetException;

/**
 * Node.Property used to display DisplayDescriptors in a PropertySheet.
 */
public class DisplayDescriptorProperty extends PropertyDescriptorProperty {

    /**
     * Editor set from outside with setPropertyEditor; while it is null the inherited editor lookup
     * is used.
     */
    private PropertyEditor _propertyEditor;

    public DisplayDescriptorProperty(DisplayDescriptor descriptor, DataSource data) {
        super(descriptor, data);
    }

    public DisplayDescriptor getDisplayDescriptor() {
        return (DisplayDescriptor) getPropertyDescriptor();
    }

    /**
     * Adds emphasis on top of the base markup: High wraps it in bold and Medium in italics, while
     * other levels leave it as is. For example, High with a base result of "Title" gives
     * "<b>Title</b>".
     */
    @Override
    public String getHtmlDisplayName() {
        DisplayDescriptor desc = getDisplayDescriptor();
        String before = "";
        String after = "";
        if (desc.getHighlight() == HighlightStyle.High) {
            before = "<b>";
            after = "</b>";
        } else if (desc.getHighlight() == HighlightStyle.Medium) {
            before = "<em>";
            after = "</em>";
        }
        return before + super.getHtmlDisplayName() + after;
    }    

    public void setPropertyEditor(PropertyEditor propertyEditor) {
        _propertyEditor = propertyEditor;
    }

    /**
     * An editor set through setPropertyEditor takes precedence; passing null to that setter brings
     * back the default lookup.
     */
    @Override
    public PropertyEditor getPropertyEditor() {
        if (_propertyEditor == null) {
            return super.getPropertyEditor();
        } else {
            return _propertyEditor;
        }
    }

    /**
     * Because getValue turns a null stored value into the default, a property that was never set
     * counts as default.
     */
    public boolean isDefaultValue() {
        boolean isDefault;
        try {
            isDefault = isSame(getDisplayDescriptor().getDefaultValue(), getValue());
        } catch (IllegalAccessException | InvocationTargetException e) {
            // If the value cannot be read, the property is reported as default.
            isDefault = true;
        }
        return isDefault;
    }

    /**
     * Returns the descriptor default in place of null, so callers never see null unless the
     * default itself is null.
     */
    @Override
    public Object getValue() throws IllegalAccessException, InvocationTargetException {
        Object value = super.getValue();
        if (value == null) {
            value = getDisplayDescriptor().getDefaultValue();
        }
        updateDisplay(value);
        return value;
    }

    /**
     * Goes through setValue, so the default is normalized and written through the same path as an
     * edit.
     */
    public void restoreDefaultValue() throws IllegalAccessException, InvocationTargetException  {
        setValue(getDisplayDescriptor().getDefaultValue());
    }

    /**
     * Always true, so the property sheet can offer to restore the default on every property of
     * this kind.
     */
    public boolean supportsDefaultValue() {
        return true;
    }
    
    @Override
    public boolean isPreferred() {
        return super.isPreferred();
    }
    
    /**
     * Comparison that accepts null: two nulls are equal, one null is unequal, and otherwise
     * equals() decides.
     */
    private boolean isSame(Object value1, Object value2) {
        if (value1 == null) {
            return value2 == null;
        } else if (value2 == null) {
            return false;
        } else {
            return value1.equals(value2);
        }
    }
}
