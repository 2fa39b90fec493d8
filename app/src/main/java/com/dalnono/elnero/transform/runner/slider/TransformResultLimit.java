/*
 * Holds the process-wide number of results, starting at 12, in one lazily created instance. The
 * value is offered both through plain getValue/setValue and through the generic property-provider
 * interface, which has a single descriptor named by LIMIT_PROPERTY. Every write goes through
 * setValue(PropertyDescriptor, Object), which ignores other descriptors and non-Integer values. It
 * fires a change event under that name only when the value really changes.
 */
package com.dalnono.elnero.transform.runner.slider;

import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.PropertyDescriptorCollection;
import com.dalnono.elnero.typing.PropertyDescriptors;
import com.dalnono.elnero.typing.PropertyProvider;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class TransformResultLimit implements PropertyProvider {
    public final static String LIMIT_PROPERTY = "elnero.global.slider";
    private final static PropertyDescriptor PROPERTY = 
            new PropertyDescriptor(Integer.class, LIMIT_PROPERTY, "The number of results to be returned when performing searches");
    private final static PropertyDescriptorCollection PROPERTY_COLLECTION = 
            PropertyDescriptors.singleton(PROPERTY);
    private static TransformResultLimit _instance = null;
    
    private Integer _value = 12;
    private PropertyChangeSupport _support = new PropertyChangeSupport(this);
    
    /**
     * Package-private: the first caller creates the instance and every later call gets the same
     * one.
     */
    static TransformResultLimit getInstance(){
        if(_instance == null)
            _instance = new TransformResultLimit();
        return _instance;
    }
    
    private TransformResultLimit(){
    }

    public Integer getValue() {
        return _value;
    }

    public void setValue(Integer value) {
        setValue(PROPERTY, value);
    }

    @Override
    public PropertyDescriptorCollection getProperties() {
        return PROPERTY_COLLECTION;
    }

    @Override
    public Object getValue(PropertyDescriptor property) {
        // Any descriptor other than the single one returns null rather than failing.
        if (PROPERTY.equals(property)){
            return _value;
        }
        return null;
    }

    @Override
    public void setValue(PropertyDescriptor property, Object value) {
        if (PROPERTY.equals(property) && value instanceof Integer) {
            Integer newValue = (Integer) value;
            // _value starts at 12 and only takes values that passed the Integer check, so it is
            // never null here; an equal value fires nothing, which ends echo loops with listeners
            // that write back.
            if(!_value.equals(newValue)){
                Integer oldValue = _value;
                _value = newValue;
                firePropertyChanged(PROPERTY.getName(), oldValue, newValue);
            }
        }
    }

    public void clear() {
        setValue(PROPERTY, null);
    }
    
    public void addPropertyChangeListener(PropertyChangeListener pcl) {
        _support.addPropertyChangeListener(pcl);
    }

    public void removePropertyChangeListener(PropertyChangeListener pcl) {
        _support.removePropertyChangeListener(pcl);
    }
    
    protected void firePropertyChanged(String property, Object oldValue, Object newValue) {
        _support.firePropertyChange(property, oldValue, newValue);
    }
}
