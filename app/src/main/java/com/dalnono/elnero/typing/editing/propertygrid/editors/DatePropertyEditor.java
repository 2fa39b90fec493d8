/*
 * Edits Date properties in place with a SwingX date picker. The picker shows and parses dates as
 * year-month-day, starts weeks on Monday, and colours Saturday and Sunday with the look-and-feel
 * colour stored under the "JXMonthViewMod.weekendForeground" key. reset simply reapplies the given
 * value.
 */
package com.dalnono.elnero.typing.editing.propertygrid.editors;

import java.awt.Color;
import java.util.Calendar;
import java.util.Date;

import javax.swing.UIManager;

import org.jdesktop.swingx.JXDatePicker;
import org.jdesktop.swingx.JXMonthView;
import org.openide.explorer.propertysheet.InplaceEditor;

class DatePropertyEditor extends InplacePropertyEditorSupport
{
    public DatePropertyEditor()
    {
        super(Date.class, null);
    }
    
    @Override
    public InplaceEditor createEditor()
    {
        return new DateInplaceEditor();
    }
    
    private static class DateInplaceEditor extends InplacePropertyEditor<JXDatePicker>
    {
        public DateInplaceEditor()
        {
            super(new JXDatePicker());
            JXDatePicker editorControl = getEditorControl();
            editorControl.setFormats(new String[]{"yyyy-MM-dd"});
            JXMonthView mv = editorControl.getMonthView();
            mv.setFirstDayOfWeek(Calendar.MONDAY);
            // Read from the look-and-feel defaults, so the weekend colour follows the active
            // theme.
            Color weekendColor = UIManager.getLookAndFeelDefaults().getColor("JXMonthViewMod.weekendForeground");
            mv.setDayForeground(Calendar.SATURDAY, weekendColor);
            mv.setDayForeground(Calendar.SUNDAY, weekendColor);
        }
    
        public Object getValue()
        {
            return getEditorControl().getDate();
        }

        public void setValue(Object object)
        {
            // The value must be a Date or null, or the cast fails.
            getEditorControl().setDate((Date)object);
        }
        
        @Override
        public void reset(Object value)
        {
            setValue(value);
        }
    }
}
