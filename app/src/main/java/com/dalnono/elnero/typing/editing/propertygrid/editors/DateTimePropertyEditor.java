/*
 * Provides a property-sheet editor that edits DateTime values with a date picker. Each
 * createEditor call builds a new inplace editor whose picker uses the format this editor holds.
 * Values move between DateTime and the picker's Date, and null passes through unchanged both ways.
 */
package com.dalnono.elnero.typing.editing.propertygrid.editors;

import com.dalnono.elnero.typing.types.DateTime;

import java.text.DateFormat;
import java.util.Date;

import org.jdesktop.swingx.JXDatePicker;
import org.openide.explorer.propertysheet.InplaceEditor;

class DateTimePropertyEditor extends InplacePropertyEditorSupport {
    private DateFormat _format;

    public DateTimePropertyEditor() {
        // The default shows only the date in the locale's short style, without a time.
        this(DateFormat.getDateInstance(DateFormat.SHORT));
    }
    
    public DateTimePropertyEditor(DateFormat format) {
        // The text goes through the DateTime type's converter; the format is the picker's.
        super(DateTime.class, null);
        _format = format;
    }    
    
    @Override
    public InplaceEditor createEditor() {
        return new DateTimeInplaceEditor(_format);
    }

    private static class DateTimeInplaceEditor extends InplacePropertyEditor<JXDatePicker> {
        public DateTimeInplaceEditor(DateFormat format) {
            super(new JXDatePicker());
            getEditorControl().setFormats(format);
        }
        
        @Override
        public Object getValue() {
            Date date = getEditorControl().getDate();
            // A cleared picker gives null rather than a DateTime.
            return date != null ? new DateTime(date) : null;
        }

        @Override
        public void setValue(Object o) {
            // Any non-null value other than a DateTime throws ClassCastException here.
            getEditorControl().setDate(o != null ? ((DateTime)o).getDate() : null);
        }

        @Override
        public void reset(Object o) {
            setValue(o);
        }
    }
}
