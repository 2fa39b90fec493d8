/*
 * Describes one typed, named property. It holds a Class, a name, optional display and HTML labels,
 * an image, nullable, hidden and read-only flags, and a value format. Identity is the name alone,
 * so equals, hashCode and compareTo all use the name, while deepEquals compares every field.
 * refreshValues reads a value from a DataSource, passes it through evaluate and writes the result
 * back. In this class, evaluate returns its input and getLinkedProperties returns an empty list.
 */
package com.dalnono.elnero.typing;

import com.dalnono.elnero.util.Args;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class PropertyDescriptor implements Comparable{
    private Class _type;
    private String _name;
    private String _displayName;
    /**
     * New descriptors are nullable, visible and writable, with STRING as the value format.
     */
    private boolean _nullable = true;
    private boolean _hidden = false;
    private boolean _readonly = false;
    private String _htmlDisplayName = null;
    private String _image = null;
    private PropertyValueFormat _propertyValueFormat = PropertyValueFormat.STRING;

    public PropertyDescriptor(Class type, String name) {
        this(type, name, name);
    }

    /**
     * Name and type must be non-null; a null display name is allowed, and getDisplayName then
     * falls back to the name.
     */
    public PropertyDescriptor(Class type, String name, String displayName) {
        if(name == null)
            throw new IllegalArgumentException("Name cannot be null");
        if(type == null)
            throw new IllegalArgumentException("Type cannot be null");
        _type = type;
        _name = name;
        _displayName = displayName;
    }

    /**
     * Copies the type, name, display name and the three flags.
     */
    public PropertyDescriptor(PropertyDescriptor descriptor) {
        this(descriptor.getType(), descriptor.getName(), descriptor.getDisplayName());
        _nullable = descriptor.isNullable();
        _hidden = descriptor.isHidden();
        _readonly = descriptor.isReadonly();
    }

    public Class getType() {
        return _type;
    }

    public String getName() {
        return _name;
    }

    public String getDisplayName() {
        if(_displayName == null)
            return _name;
        return _displayName;
    }

    public void setDisplayName(String displayName) {
        _displayName = displayName;
    }

    public boolean isNullable() {
        return _nullable;
    }

    public void setNullable(boolean nullable) {
        _nullable = nullable;
    }

    public boolean isHidden() {
        return _hidden;
    }

    public void setHidden(boolean hidden) {
        _hidden = hidden;
    }

    public boolean isReadonly() {
        return _readonly;
    }

    public void setReadonly(boolean readonly) {
        _readonly = readonly;
    }

    /**
     * Returns the stored display name as it is, so the result is null when no display name was
     * given, unlike getDisplayName.
     */
    public String getDescription() {
        return _displayName;
    }

    @Override
    public String toString() {
        return getDisplayName();
    }

    public void setPropertyValueFormat(PropertyValueFormat propertyValueFormat) {
        // Rejecting null here keeps the format non-null, which deepEquals relies on when it calls
        // equals on it.
        Args.notNull(propertyValueFormat,"propertyValueFormat");
        this._propertyValueFormat = propertyValueFormat;
    }

    public PropertyValueFormat getPropertyValueFormat() {
        return _propertyValueFormat;
    }
    
    /**
     * Two descriptors with the same name but a different type or label are equal under equals but
     * not here.
     */
    public boolean deepEquals(PropertyDescriptor other) {
        return Objects.equals(_type, other._type) &&
                Objects.equals(_name, other._name) &&
                Objects.equals(_displayName, other._displayName) &&
                Objects.equals(_htmlDisplayName, other._htmlDisplayName) &&
                Objects.equals(_image, other._image) &&
                _nullable == other._nullable &&
                _readonly == other._readonly &&
                _hidden == other._hidden &&
                _propertyValueFormat.equals(other._propertyValueFormat);
    }

    public boolean equals(PropertyDescriptor descriptor) {
       if(descriptor == null)
           return false;
       return _name.equals(descriptor.getName());  
    }
    
    @Override
    public boolean equals(Object obj) {
       if(obj instanceof PropertyDescriptor)
           return equals((PropertyDescriptor)obj);
       return false;
    }

    @Override
    public int hashCode() {
        return _name.hashCode();
    }

    public String getHtmlDisplayName() {
        return _htmlDisplayName;
    }

    public String getImage() {
        return _image;
    }

    public void setHtmlDisplayName(String htmlDisplayName) {
        _htmlDisplayName = htmlDisplayName;
    }

    public void setImage(String image) {
        _image = image;
    }

    /**
     * Orders by name; an argument that is not a descriptor gives -1.
     */
    @Override
    public int compareTo(Object o) {
        if (o instanceof PropertyDescriptor) {
            return getName().compareTo(((PropertyDescriptor) o).getName());
        }
        return -1;
    }

    /**
     * With the evaluate of this class, the value read is written back unchanged, so 42 stays 42.
     */
    public void refreshValues(DataSource data) {
        data.setValue(this, evaluate(data.getValue(this), data));
    }

    public List<PropertyDescriptor> getLinkedProperties() {
        // Returns a new empty list on each call.
        return new ArrayList<>(0);
    }

    /**
     * Hook for derived values; this class returns oldValue unchanged.
     */
    protected Object evaluate(Object oldValue, DataSource inputs) {
        return oldValue;
    }

}
