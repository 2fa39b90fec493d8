/*
 * In-memory PropertyBag that keeps descriptors in a PropertyDescriptorSet and values in a
 * DataSources.Map. Every descriptor change, value write and clear fires a "properties" event whose
 * old value is null, so PropertyChangeSupport always delivers it. Listeners receive the whole
 * descriptor set as the new value, not the changed value.
 */
package com.dalnono.elnero.typing.editing;

import com.dalnono.elnero.core.PropertyBag;
import com.dalnono.elnero.typing.DataSources;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.PropertyDescriptorCollection;
import com.dalnono.elnero.typing.PropertyDescriptorSet;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class GenericPropertyBag implements PropertyBag {
    protected PropertyDescriptorSet _properties = new PropertyDescriptorSet();
    protected DataSources.Map _data = new DataSources.Map();
    protected PropertyChangeSupport _changeSupport = new PropertyChangeSupport(this);

    @Override
    public void addProperty(PropertyDescriptor desc) {
        _properties.add(desc);
        _changeSupport.firePropertyChange("properties", null, _properties);
    }
    
    public void removeProperty(String name) {
        _properties.remove(name);
        _changeSupport.firePropertyChange("properties", null, _properties);
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener pcl) {
        _changeSupport.addPropertyChangeListener(pcl);
    }
    
    public void removePropertyChangeListener(PropertyChangeListener pcl) {
        _changeSupport.removePropertyChangeListener(pcl);
    }

    @Override
    public PropertyDescriptorCollection getProperties() {
        return _properties;
    }

    @Override
    public Object getValue(PropertyDescriptor descriptor) {
        return _data.getValue(descriptor);
    }

    @Override
    public void setValue(PropertyDescriptor descriptor, Object value) {
        _data.setValue(descriptor, value);
        // A value write fires the same event as a descriptor change, so listeners cannot tell
        // which property or value changed.
        _changeSupport.firePropertyChange("properties", null, _properties);
    }

    /**
     * Empties the values only; the descriptors stay.
     */
    public void clear() {
        _data.clear();
        _changeSupport.firePropertyChange("properties", null, _properties);
    }
}
