/*
 * Binds an Input to one property of a DataSource, taking the type, name, labels and the hidden,
 * read-only and required flags from the PropertyDescriptor. Each validation pass writes the
 * current control value into the data source before checking it. When the source is a PropertyBag,
 * a change event for the same property name pushes the stored value back into the control.
 */
package com.dalnono.elnero.typing.editing.form;

import com.dalnono.elnero.core.PropertyBag;
import com.dalnono.elnero.typing.DataSource;
import com.dalnono.elnero.typing.PropertyDescriptor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.openide.util.WeakListeners;

class PropertyDescriptorInput extends Input implements PropertyChangeListener{
    private DataSource _dataSource;
    private PropertyDescriptor _descriptor;
    
    public PropertyDescriptorInput(PropertyDescriptor descriptor, DataSource dataSource, ControlAdapter adapter){
        super(adapter);
        if(descriptor == null)
        {
            throw new IllegalArgumentException("Property descriptor cannot be null");
        }
        if(dataSource == null)
        {
            throw new IllegalArgumentException("Data source adapter cannot be null");
        }
        
        _dataSource = dataSource;
        _descriptor = descriptor;
        
        if(_dataSource instanceof PropertyBag)
        {
            PropertyBag propertyBag = (PropertyBag)_dataSource;
            // Registered through WeakListeners, so the bag does not keep this input reachable.
            propertyBag.addPropertyChangeListener(WeakListeners.propertyChange(this, propertyBag));
        }
    }
    
    private Object getValueFromDataSource(){
        return _dataSource.getValue(_descriptor);
    }
    
    private void setValueToDataSource(Object object){
        _dataSource.setValue(_descriptor, object);
    }

    protected PropertyDescriptor getPropertyDescriptor() {
        return _descriptor;
    }

    @Override
    public Class getType() {
        return _descriptor.getType();
    }

    @Override
    public String getName() {
        return _descriptor.getName();
    }

    @Override
    public String getDisplayName() {
        return _descriptor.getDisplayName();
    }

    @Override
    public String getDescription() {
        return _descriptor.getDescription();
    }

    @Override
    public boolean isHidden() {
        return _descriptor.isHidden();
    }

    @Override
    public boolean canWrite() {
        return !_descriptor.isReadonly();
    }

    @Override
    public boolean isRequired() {
        // Required exactly when the descriptor is not nullable; this feeds the check in
        // Input.validate.
        return !_descriptor.isNullable();
    }

    @Override
    public boolean isReadOnly() {
        return _descriptor.isReadonly();
    }

    @Override
    protected boolean validate(Object value) {
        // The value is stored even when the check then fails, e.g. an empty required field still
        // writes its empty value.
        setValueToDataSource(value);
        return super.validate(value);
    }

    @Override
    protected Object getInitialValue() {
        // The stored value comes first; the default is used only when the data source holds null.
        Object value = getValueFromDataSource();
        if(value == null)
            value = getDefaultValue();
        if(value == null)
            value = super.getDefaultValue();
        return value;
    }
    
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Events for other properties are ignored, and the setValue call itself does nothing while
        // a validation pass is pending.
        if(evt.getPropertyName().equals(_descriptor.getName()))
        {
            setValue(getValueFromDataSource());
        }
    }
}
