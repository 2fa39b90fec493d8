/*
 * Describes one named, typed property together with display settings such as display name,
 * visibility, editability, nullability, HTML name and image. Equality, hashing and ordering use
 * the name alone, while deepEquals compares every field. Subclasses can override evaluate so that
 * refreshValues recomputes a property's value from a DataSource.
 */
package com.dalnono.elnero.typing;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class PropertyDescriptor implements Comparable {
    private Class _type;
    private String _name;
    private String _displayName;
    /**
     * Properties start nullable, visible and editable; the HTML name and image start null.
     */
    private boolean _nullable = true;
    private boolean _hidden = false;
    private boolean _readonly = false;
    private String _htmlDisplayName = null;
    
    private String _image = null;

    public PropertyDescriptor(Class type, String name) {
        this(type, name, name);
    }

    /**
     * Name and type are required; a null display name is allowed and makes getDisplayName fall
     * back to the name.
     */
    public PropertyDescriptor(Class type, String name, String displayName) {
        if (name == null) {
            throw new IllegalArgumentException("Name cannot be null");
        }
        if (type == null) {
            throw new IllegalArgumentException("Type cannot be null");
        }
        _type = type;
        _name = name;
        _displayName = displayName;
    }

    /**
     * Copies type, name, display name and the three flags; the HTML display name and image are
     * left null.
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
        if (_displayName == null) {
            return _name;
        } else {
            return _displayName;
        }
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
     * Returns the stored display name as is, so it can be null where getDisplayName would return
     * the name.
     */
    public String getDescription() {
        return _displayName;
    }    

    public String toString() {
        return getDisplayName();
    }

    public boolean deepEquals(PropertyDescriptor other) {
        return Objects.equals(_type, other._type)
                && Objects.equals(_name, other._name)
                && Objects.equals(_displayName, other._displayName)
                && Objects.equals(_htmlDisplayName, other._htmlDisplayName)
                && Objects.equals(_image, other._image)
                && _nullable == other._nullable
                && _readonly == other._readonly
                && _hidden == other._hidden;
    }
    
    /**
     * Two descriptors are equal when their names match, whatever their types or display settings,
     * in line with hashCode and compareTo.
     */
    public boolean equals(PropertyDescriptor descriptor) {
        if (descriptor == null) {
            return false;
        }

        return _name.equals(descriptor.getName());
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof PropertyDescriptor) {
            return this.equals((PropertyDescriptor) obj);
        }
        else{
            return false;
        }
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
     * Orders by name; any argument that is not a PropertyDescriptor sorts after this one.
     */
    public int compareTo(Object o) {
        if (o instanceof PropertyDescriptor) {
            return this.getName().compareTo(((PropertyDescriptor) o).getName());
        }
        return -1;
    }

    /**
     * Refreshes dependent properties' values. Properties with dependencies
     * should override evaluate.
     */
    public void refreshValues(DataSource data) {
        // Reads the current value, passes it to evaluate and writes the result back; with the
        // default evaluate the same value is written again.
        data.setValue(this, this.evaluate(data.getValue(this), data));
    }

    /**
     * Determines other property descriptors that are linked with this property,
     * if any.
     */
    public List<PropertyDescriptor> getLinkedProperties() {
        // Returns a new empty list on each call, so callers may modify it.
        return new ArrayList<PropertyDescriptor>(0);
    }

    /**
     * Override this procedure when it implements dependency checking
     *
     * @return The evaluation of the property
     */
    protected Object evaluate(Object oldValue, DataSource inputs) {
        return oldValue;
    }
}
