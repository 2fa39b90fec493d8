/*
 * Chooses a java.beans PropertyEditor for a displayed value. createEditor looks first at the
 * explicit editor descriptor. With no descriptor it falls through to createTypeEditor, which
 * matches on the value's class. Option descriptors go to createOptionEditor, password descriptors
 * get a PasswordPropertyEditor, and any other descriptor is refused with
 * UnsupportedEditorException. A null result means no editor class here fits the type.
 */
package com.dalnono.elnero.typing.editing.propertygrid.editors;

import com.dalnono.elnero.typing.DataSource;
import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.editing.UnsupportedEditorException;
import com.dalnono.elnero.typing.editors.OptionEditorDescriptor;
import com.dalnono.elnero.typing.editors.PasswordEditorDescriptor;
import com.dalnono.elnero.typing.types.Attachments;
import com.dalnono.elnero.typing.types.DateRange;
import com.dalnono.elnero.typing.types.DateTime;
import com.dalnono.elnero.typing.types.TimeSpan;
import com.dalnono.elnero.util.FastURL;

import java.awt.Color;
import java.beans.PropertyEditor;
import java.math.BigInteger;
import java.util.Date;

class DefaultPropertyEditorFactory {
    public DefaultPropertyEditorFactory() {
    }
    
    /**
     * Throws rather than returning null for an editor descriptor it does not know, so callers can
     * tell an unsupported descriptor apart from a type that simply has no custom editor.
     */
    public PropertyEditor createEditor(DisplayDescriptor dd, DataSource data) throws UnsupportedEditorException {
        PropertyEditor editor = null;
        
        if (dd.getEditor() == null) {
            editor = createTypeEditor(dd, data);
        } else if (dd.getEditor() instanceof OptionEditorDescriptor) {
            editor = createOptionEditor(dd, (OptionEditorDescriptor)dd.getEditor());
        } else if (dd.getEditor() instanceof PasswordEditorDescriptor) {
            editor = new PasswordPropertyEditor();
        } else {
            throw new UnsupportedEditorException(dd);
        }

        return editor;   
    }
        
    /**
     * Array types get a free-form ArrayPropertyEditor when the user may enter their own values, or
     * a CheckListPropertyEditor limited to the descriptor's items. Single values get a combo box
     * over the items, editable or not according to isUserSpecified.
     */
    private PropertyEditor createOptionEditor(DisplayDescriptor dd, OptionEditorDescriptor optionEditor){
        if (dd.getTypeDescriptor().isArrayType()) {
            if (optionEditor.isUserSpecified()) {
                return new ArrayPropertyEditor(dd.getType(), dd.getFormat());
            }
            else {
                return new CheckListPropertyEditor(dd.getType(), dd.getFormat(), optionEditor.getItems());
            }
        }
        else {
            return new ComboBoxPropertyEditor(optionEditor.getItems(), optionEditor.isUserSpecified(), dd.getFormat());
        }
    }     
    
    /**
     * Checks run in order and the first match wins; isAssignableFrom lets subclasses of each
     * listed type match too. Only the DateRange and Attachments editors receive the descriptor or
     * data source. FastURL reuses the generic text-converting TypePropertyEditor with no format.
     */
    private PropertyEditor createTypeEditor(DisplayDescriptor dd, DataSource data) {
        if(BigInteger.class.isAssignableFrom(dd.getType())) {
            return new BigIntegerEditor();
        }
        if(Date.class.isAssignableFrom(dd.getType())) {
            return new DatePropertyEditor();
        } else if (DateTime.class.isAssignableFrom(dd.getType())) {
            return new DateTimePropertyEditor();
        } else if (DateRange.class.isAssignableFrom(dd.getType())) {
            return new DateRangePropertyEditor(dd, data);
        } else if (TimeSpan.class.isAssignableFrom(dd.getType())) {
            return new TimeSpanPropertyEditor();
        } else if (FastURL.class.isAssignableFrom(dd.getType())) {
            return new TypePropertyEditor(FastURL.class, null);
        } else if (Attachments.class.isAssignableFrom(dd.getType())) {
            return new AttachmentsPropertyEditor(data);
        } else if (dd.getType().isArray()) {
            return new ArrayPropertyEditor(dd.getType(), dd.getFormat());
        } else if(java.awt.Color.class.isAssignableFrom(dd.getType())) {
            return new ColorPropertyEditor();
        }
        //No specific editor for this type; the default handling applies.
        return null;
    }
}
