/*
 * Holds the type, name, display name and config strings describing one action attached to a spec,
 * with value equality over all four fields so ElneroPartSpec can compare action lists.
 */
package com.dalnono.elnero.entity.api;

public class SpecActionDescriptor
{ 
    private String _displayName;
    private String _name;
    private String _type;
    private String _config;
    
    /**
     * Parameters come in the order type, name, display name, config, which differs from the field
     * declaration order; none are checked for null.
     */
    public SpecActionDescriptor(String type, String name, String displayName, String config) {
        _displayName = displayName;
        _name = name;
        _type = type;
        _config = config;
    }

    /**
     * The config is kept as an opaque string; nothing here parses it.
     */
    public String getConfig() {
        return _config;
    }

    public String getDisplayName() {
        return _displayName;
    }

    public String getName() {
        return _name;
    }

    public String getType() {
        return _type;
    }

    /**
     * Hashes the same four fields that equals compares, with null counted as 0, so equal
     * descriptors always produce equal hashes. This matters for the containsAll checks in
     * ElneroPartSpec.isCopy.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 79 * hash + (_displayName != null ? _displayName.hashCode() : 0);
        hash = 79 * hash + (_name != null ? _name.hashCode() : 0);
        hash = 79 * hash + (_type != null ? _type.hashCode() : 0);
        hash = 79 * hash + (_config != null ? _config.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Matching uses the exact runtime class, so a subclass instance never equals a plain
        // descriptor; each field matches when both values are null or equal.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final SpecActionDescriptor other = (SpecActionDescriptor) obj;
        if ((this._displayName == null) ? (other._displayName != null) : !this._displayName.equals(other._displayName)) {
            return false;
        }
        if ((this._name == null) ? (other._name != null) : !this._name.equals(other._name)) {
            return false;
        }
        if ((this._type == null) ? (other._type != null) : !this._type.equals(other._type)) {
            return false;
        }
        if ((this._config == null) ? (other._config != null) : !this._config.equals(other._config)) {
            return false;
        }
        return true;
    }
}
