/*
 * Describes one named input parameter of a transform: its type, display name, required flag,
 * default and current value. Identity is the name alone, so TransformInfo's input set holds at
 * most one descriptor per name. requiresInput decides whether a value must still be supplied, and
 * clone makes the copies that TransformInfo's copy constructor adds to its own set.
 */
package com.dalnono.elnero.transform.protocol.v2api.api;

import com.dalnono.elnero.util.StringUtilities;

public class TransformInputDescriptor {
    private String _display;
    private Class _type;
    private String _name;
    /**
     * Inputs are optional until setRequired(true) is called.
     */
    private boolean _required = false;
    private String _description;
    private Object _defaultValue;
    private Object _value;

    /**
     * @return the _required
     */
    public boolean isRequired() {
        return _required;
    }

    /**
     * @param required the _required to set
     */
    public void setRequired(boolean required) {
        _required = required;
    }

    /**
     * @return the _value
     */
    public Object getValue() {
        return _value;
    }

    /**
     * @param value the _value to set
     */
    public void setValue(Object value) {
        this._value = value;
    }

    /**
     * @return the _defaultValue
     */
    public Object getDefaultValue() {
        return _defaultValue;
    }

    /**
     * @param defaultValue the _defaultValue to set
     */
    public void setDefaultValue(Object defaultValue) {
        this._defaultValue = defaultValue;
    }

    /**
     * @return the _display
     */
    public String getDisplayName() {
        return _display;
    }

    /**
     * @param display the _display to set
     */
    public void setDisplayName(String display) {
        this._display = display;
    }

    public String getDescription() {
        return this.getDisplayName();
    }

    public void setDescription(String desc) {
        _description = desc;
    }

    /**
     * @return the _name
     */
    public String getName() {
        return _name;
    }

    /**
     * @param name the _name to set
     */
    public void setName(String name) {
        this._name = name;
    }

    /**
     * @return the _type
     */
    public Class getType() {
        return _type;
    }

    /**
     * @param type the _type to set
     */
    public void setType(Class type) {
        this._type = type;
    }

    @Override
    public TransformInputDescriptor clone() {
        // The copy shares the same default and current value objects and Class, so a mutable
        // default changed through one descriptor shows in the other.
        TransformInputDescriptor ret = new TransformInputDescriptor();
        ret.setName(getName());
        ret.setDisplayName(getDisplayName());
        ret.setRequired(isRequired());
        ret.setType(getType());

        // Skipping nulls gives the same result as copying them, since a new descriptor starts with
        // null values.
        if (getDefaultValue() != null) {
            ret.setDefaultValue(getDefaultValue());
        }
        if (getValue() != null) {
            ret.setValue(getValue());
        }
        return ret;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof TransformInputDescriptor) {
            return equals((TransformInputDescriptor) o);
        }
        return false;
    }

    public boolean equals(TransformInputDescriptor discovery) {
        // Name-only equality matches hashCode, which also uses only the name.
        return this.getName().equals(discovery.getName());
    }

    @Override
    public int hashCode() {
        return this.getName().hashCode();
    }

    @Override
    public String toString() {
        // Renders, for example, "port=80(java.lang.Integer)".
        return getName() + "=" + getValue() + "(" + getType().getName() + ")";
    }

    public boolean requiresInput() {
        if (isRequired()) {
            // For String inputs an empty string counts as missing: a required input with default
            // "" and value null returns true, and value "abc" returns false; the casts assume both
            // values hold Strings when the type is String.
            if (getType() == String.class) {
                if (StringUtilities.isNullOrEmpty((String) getDefaultValue()) && StringUtilities.isNullOrEmpty((String) getValue())) {
                    return true;
                }
            } else {
                // For other types only null counts as missing, so a required Integer input with
                // default 0 returns false.
                if (getDefaultValue() == null && getValue() == null) {
                    return true;
                }
            }
        }
        return false;
    }
}
