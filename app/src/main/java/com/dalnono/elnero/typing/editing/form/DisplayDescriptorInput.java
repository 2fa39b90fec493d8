package com.dalnono.elnero.typing.editing.form;

import com.dalnono.elnero.typing.DataSource;
import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.HighlightStyle;

/**
 * Extends the PropertyDescriptorInput to include support for additional
 * properties from the DisplayDescriptor.
 */
class DisplayDescriptorInput extends PropertyDescriptorInput
{
    /**
     * Creates a new instance of DisplayDescriptorInput
     */
    public DisplayDescriptorInput(DisplayDescriptor descriptor, DataSource dataSource, ControlAdapter controlAdapter)
    {
        super(descriptor, dataSource, controlAdapter);
    }
    
    /* Returns the display descriptor */
    protected DisplayDescriptor getDisplayDescriptor()
    {
        return (DisplayDescriptor)getPropertyDescriptor();
    }
    
    /**
     * Group, default value and highlight come from the DisplayDescriptor, which the constructor
     * receives as the descriptor it passes to its superclass.
     */
    @Override
    public String getGroupName()
    {
        return getDisplayDescriptor().getGroupName();
    }
    
    @Override
    public Object getDefaultValue()
    {
        return getDisplayDescriptor().getDefaultValue();
    }

    @Override
    public HighlightStyle getHighlight()
    {
        return getDisplayDescriptor().getHighlight();
    }
}
