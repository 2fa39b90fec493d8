/*
 * Edits a DateRange property through a DateRangePicker whose popup panel serves as the custom
 * editor. Two snapshots track the range: _initPopupDateRange is the committed range shown in the
 * cell, and _updatingPopupDateRange follows each "DateRangeChanged" action from the picker. When
 * the sheet changes the environment state, the vetoable listener copies the working range into the
 * committed one and stores it as the value. When a popup opens with uncommitted edits, the picker
 * is reset to the committed range. getValue and setValue pass copies made with
 * DateRange.createCopy rather than the picker's own instance.
 */
package com.dalnono.elnero.typing.editing.propertygrid.editors;

import com.dalnono.elnero.typing.DataSource;
import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.editing.controls.DateRangePicker;
import com.dalnono.elnero.typing.types.DateRange;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyEditorSupport;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;

import javax.swing.JPanel;

import org.openide.explorer.propertysheet.ExPropertyEditor;
import org.openide.explorer.propertysheet.PropertyEnv;

public class DateRangePropertyEditor extends PropertyEditorSupport implements ExPropertyEditor
{
    private final DateRangePicker _control = new DateRangePicker();
    private DateRange _initPopupDateRange;
    private DateRange _updatingPopupDateRange;
    private PropertyEnv _env;

    private DateRangePropertyEditor()
    {
        this(null, null);
    }
    
    public DateRangePropertyEditor(DisplayDescriptor descriptor, DataSource data)
    {
        // The initial range may be stored either as text, which is parsed with DateRange.parse, or
        // as a DateRange. Unparsable text, another type or null leaves the picker at its own
        // initial range.
        if (descriptor != null && data != null) {
            Object value = data.getValue(descriptor);
            if (value != null && value instanceof String) {
                DateRange parseDateRange = DateRange.parse((String) value);
                if (parseDateRange != null) {
                    getEditorControl().setDateRange(parseDateRange);
                }
            } else if (value != null && value instanceof DateRange) {
                getEditorControl().setDateRange((DateRange) value);
            }
        }

        // Both snapshots start from the same range, so the first popup finds nothing uncommitted.
        _initPopupDateRange = getEditorControl().getDateRange();
        _updatingPopupDateRange = getEditorControl().getDateRange();

        _control.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                if("DateRangeChanged".equals(e.getActionCommand()))
                {
                    // Only this action command updates the working range; other picker actions are
                    // ignored.
                    _updatingPopupDateRange = getEditorControl().getDateRange();
                }
            }
        });
    }
    
    @Override
    public boolean supportsCustomEditor()
    {
        return true;
    }
    
    @Override
    public Component getCustomEditor()
    {
        // A popup reopened after an uncommitted edit discards that edit: the working copy and the
        // picker both return to the committed range.
        if(!_initPopupDateRange.isCopyEquals(_updatingPopupDateRange)) {
            _updatingPopupDateRange = DateRange.createCopy(_initPopupDateRange);
            getEditorControl().setDateRange(_initPopupDateRange);
        }
        JPanel popupContent = getEditorControl().getPopupPanel();
        // A height of -1 means none is recorded, and the panel's preferred height is then written
        // into the array. Otherwise the recorded height replaces the preferred height, so a
        // recorded 240 forces a popup 240 pixels tall.
        int[] popupContentHeight = getEditorControl().getPopupPanelHeight();
        Dimension contentSize = popupContent.getPreferredSize();
        if (popupContentHeight[0] == -1) {
            popupContentHeight[0] = contentSize.height;
        } else {
            contentSize.height = popupContentHeight[0];
            popupContent.setPreferredSize(contentSize);
        }
        // Fires a "popupContentShown" change from false to true on the panel itself, so listeners
        // on the panel learn that it is about to be shown.
        popupContent.firePropertyChange("popupContentShown", false, true);
        return popupContent;
    }
    
    @Override
    public void attachEnv(PropertyEnv env)
    {
        _env = env;
        // Requesting validation routes the sheet's commit through the vetoable listener registered
        // below.
        _env.setState(PropertyEnv.STATE_NEEDS_VALIDATION);
        _env.addVetoableChangeListener(new VetoableChangeListener()
        {
            @Override
            public void vetoableChange(PropertyChangeEvent evt) throws PropertyVetoException
            {
                if(PropertyEnv.PROP_STATE.equals(evt.getPropertyName())) {
                    // The committed range becomes a copy of the working one, so later picker edits
                    // change only the working range until the next commit.
                    _initPopupDateRange = DateRange.createCopy(_updatingPopupDateRange);
                    // setValueInternal stores the value without pushing it back into the picker,
                    // which already shows it.
                    setValueInternal(_initPopupDateRange);
                }
            }
        });
    }
    
    @Override
    public String getAsText()
    {
        // The cell text shows the committed range, not uncommitted picker edits.
        return _initPopupDateRange.toString();
    }
    
    @Override
    public void setAsText(String text) throws IllegalArgumentException
    {
    }
    
    @Override
    public Object getValue()
    {
        // The value is read live from the picker, so it can include edits not yet committed; a
        // null range yields null.
        DateRange oldDateRange = getEditorControl().getDateRange();
        return (oldDateRange != null) ? DateRange.createCopy(oldDateRange) : null;
    }

    @Override
    public void setValue(Object object)
    {
        DateRange oldDateRange = (DateRange)object;
        // A copy goes into the picker, so picker edits do not change the caller's object. The two
        // snapshots are not updated here.
        DateRange newDateRange = (oldDateRange != null) ? DateRange.createCopy(oldDateRange) : null;
        getEditorControl().setDateRange(newDateRange);
    }
    
    private DateRangePicker getEditorControl()
    {
        return _control;
    }

    @Override
    public void firePropertyChange()
    {
        super.firePropertyChange();
    }

    protected void setValueInternal(DateRange value)
    {
        super.setValue(value);
    }
}
