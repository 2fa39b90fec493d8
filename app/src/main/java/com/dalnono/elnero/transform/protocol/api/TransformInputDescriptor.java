/*
 * Describes one named input of a transform: its type, display name, flags (required, popup, auth,
 * global), default value and current value. clone makes the field copy that TransformInfo's copy
 * constructor relies on. equals and hashCode depend on the name alone, so a set of descriptors
 * holds at most one per name. requiresInput decides whether a required input still lacks any
 * usable value.
 */
package com.dalnono.elnero.transform.protocol.api;

import com.dalnono.elnero.util.StringUtilities;

public class TransformInputDescriptor
{
    private String _display;
    private Class _type;
    private String _name;
    private boolean _required = false;
    private boolean _popup = false;
    private String _description;
    private Object _defaultValue;
    private Object _value;
    private boolean _auth = false;
    private boolean _global = false;

    public boolean isRequired() {
        return _required;
    }

    public void setRequired(boolean value) {
        _required = value;
    }

    public boolean isPopup() {
        return _popup;
    }

    public void setPopup(boolean value) {
        _popup = value;
    }

    public Object getValue() {
        return _value;
    }

    public void setValue(Object value) {
        _value = value;
    }

    public Object getDefaultValue() {
        return _defaultValue;
    }

    public void setDefaultValue(Object value) {
        _defaultValue = value;
    }

    public String getDisplayName() {
        return _display;
    }

    public void setDisplayName(String displayName) {
        _display = displayName;
    }

    public String getDescription() {
        return getDisplayName();
    }

    public void setDescription(String description) {
        _description = description;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public Class getType() {
        return _type;
    }

    public void setType(Class type) {
        _type = type;
    }

    public boolean isAuth() {
        return _auth;
    }

    public void setAuth(boolean auth) {
        this._auth = auth;
    }

    public boolean isGlobal() {
        return _global;
    }

    public void setGlobal(boolean global) {
        this._global = global;
    }

    /**
     * Default and current values are assigned by reference, so a mutable value object is shared
     * between the original and the clone.
     */
    @Override
    public TransformInputDescriptor clone() {
        TransformInputDescriptor descriptor = new TransformInputDescriptor();

        descriptor.setName(getName());
        descriptor.setDisplayName(getDisplayName());
        descriptor.setRequired(isRequired());
        descriptor.setPopup(isPopup());
        descriptor.setAuth(isAuth());

        Class type = getType();
        descriptor.setType(type);
         
        if (getDefaultValue() != null)
            descriptor.setDefaultValue(getDefaultValue());

        if (getValue() != null)
            descriptor.setValue(getValue());
        
        descriptor.setGlobal(isGlobal());

        return descriptor;
    }


    @Override
    public boolean equals(Object o) {
        if (o instanceof TransformInputDescriptor) {
            return equals((TransformInputDescriptor) o);
        }

        return false;
    }

    public boolean equals(TransformInputDescriptor info) {
        // The name must be non-null on this instance, and the comparison is case-sensitive, unlike
        // TransformInfo's name check.
        return getName().equals(info.getName());
    }

    @Override
    public int hashCode() {
        return getName().hashCode();
    }

    @Override
    public String toString() {
        // The type must be set. For example, name "port", value 80 and type Integer give
        // "port=80(java.lang.Integer)".
        return getName() + "=" + getValue() + "(" + getType().getName() + ")";
    }

    /**
     * An input that is not required never needs input. A required input needs input only when
     * neither its default nor its current value supplies something.
     */
    public boolean requiresInput() {
        if(isRequired()){
            // For String inputs an empty string counts as missing. For example, default "" with
            // value null returns true, and default "" with value "x" returns false. Values here
            // must be Strings or null, or the cast fails.
            if(getType() == String.class){
                if(!StringUtilities.isNullOrEmpty((String) getDefaultValue()) || !StringUtilities.isNullOrEmpty((String) getValue()))
                    return false;
                else
                    return true;
            }else{
                // For any other type, any non-null default or value is enough, even an empty
                // collection or a zero.
                if(getDefaultValue() != null || getValue() != null)
                    return false;
                else
                    return true;
            }
        }
        return false;
    }
}
