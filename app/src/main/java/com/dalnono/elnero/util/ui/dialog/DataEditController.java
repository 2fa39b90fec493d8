package com.dalnono.elnero.util.ui.dialog;

import java.awt.Component;

import org.openide.WizardDescriptor;

/**
 * Generic panel that edits a data item of some sort. The data item must be
 * passed in using a property with the specified name in the wizard descriptor.
 */
public abstract class DataEditController<TComponent extends Component, TData> 
        extends ValidatingController<TComponent>
{
    private String _dataPropertyName;
    
    protected DataEditController()
    {
        // Default property name under which the data item is looked up in the descriptor.
        this("dataItem");
    }

    protected DataEditController(String dataPropertyName)
    {
        _dataPropertyName = dataPropertyName;
    }
    
    /**
     * Implement to update the control with the data in the wizard descriptor
     * @param item The selected data item
     * @param control The control to update
    */
    protected abstract void setData(TComponent control, TData item);
    

    /**
     * Implement to update the data in the wizard settings with the data in the
     * control
     * @param item The selected data item
     * @param control The control to read from
     */
    protected abstract void updateData(TComponent control, TData item);

    protected TData getData()
    {
        // Unchecked cast: a property of another type is not detected here, and an absent property
        // yields null.
        return (TData)getDescriptor().getProperty(_dataPropertyName);
    }

    @Override
    protected void readSettings(WizardDescriptor wizard)
    {
        // Both directions use the same descriptor item, so updateData changes that item in place;
        // nothing new is stored in the descriptor.
        TData item = getData();
        setData(component(), item);
    }

    @Override
    protected void storeSettings(WizardDescriptor wizard)
    {
        TData item = getData();
        updateData(component(), item);
    }
}
