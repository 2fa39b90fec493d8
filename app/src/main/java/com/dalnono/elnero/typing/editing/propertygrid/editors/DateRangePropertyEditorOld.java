/*
 * Edits DateRange properties in a property sheet through a DateRangePicker. createEditor returns a
 * new inner editor on each call, which passes ranges through DateRange.createCopy whenever they
 * enter or leave the picker.
 */
package com.dalnono.elnero.typing.editing.propertygrid.editors;

import com.dalnono.elnero.typing.editing.controls.DateRangePicker;
import com.dalnono.elnero.typing.types.DateRange;
import com.dalnono.elnero.typing.types.DateTime;

import org.openide.explorer.propertysheet.InplaceEditor;

class DateRangePropertyEditorOld extends InplacePropertyEditorSupport {
    public DateRangePropertyEditorOld() {
        super(DateRange.class, null);
    }
    
    @Override
    public InplaceEditor createEditor() {
        return new DateRangeInplaceEditor();
    }    
    
    private static class DateRangeInplaceEditor extends InplacePropertyEditor<DateRangePicker> {
        public DateRangeInplaceEditor() {
            super(new DateRangePicker());

            // The picker's text format uses the pattern of DateTime's default format.
            getEditorControl().setFormats(DateTime.getDefaultFormat().toPattern());
        }

        @Override
        public Object getValue() {
            DateRange range = getEditorControl().getDateRange();
            // A null range from the picker is returned as null rather than copied.
            return range != null ? DateRange.createCopy(range) : null;
        }

        @Override
        public void setValue(Object value) {
            // A value that is not a DateRange throws ClassCastException here; null passes the cast
            // and clears the picker.
            DateRange range = (DateRange)value;
            if (range != null) {
                range = DateRange.createCopy(range);
            }
            getEditorControl().setDateRange(range);
        }

        @Override
        public void reset(Object newValue) {
            // Resetting just loads the new value the same way setValue does.
            setValue(newValue);
        }        
    }    
}
