/*
 * Describes a named, typed property with optional sub-properties, forming a tree that getChild
 * searches one level at a time.
 */
package com.velnoren.pandora;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class PandoraProperty {

    private final String _name;
    private final Class _type;
    private List<PandoraProperty> _children;

    public PandoraProperty(String name, Class type) {
        _name = name;
        _type = type;
    }

    public PandoraProperty(String name, Class type, List<PandoraProperty> children) {
        _name = name;
        _type = type;
        _children = children;
    }

    /**
     * @return the _name
     */
    public String getName() {
        return _name;
    }

    /**
     * @return the _type
     */
    public Class getType() {
        return _type;
    }

    /**
     * @return Whether this property has sub-properties.
     */
    public boolean hasChildren() {
        return (_children != null && !_children.isEmpty());
    }

    /**
     * @return the _children
     */
    public List<PandoraProperty> getChildren() {
        // Creates and keeps an empty list on first call, so callers can add sub-properties to the
        // returned list.
        if (_children == null)
            _children = new ArrayList<>();
        return _children;
    }

    /**
     * Get sub-property with this name.
     * 
     * @param name Name of sub-property.
     * @return Matching sub-property by name.
     */
    public PandoraProperty getChild(final String name) {
        // Searches only direct children, returning the first with an equal name, or null when none
        // match.
        if (hasChildren()) {
            for (PandoraProperty prop : getChildren())
                if (prop.getName().equals(name))
                    return prop;
        }
        return null;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // Hashes only the name, which equals also compares, so equal properties always share a
        // hash.
        hash = 11 * hash + Objects.hashCode(_name);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final PandoraProperty other = (PandoraProperty) obj;
        if (!Objects.equals(_name, other._name))
            return false;
        if (!Objects.equals(_type, other._type))
            return false;
        if (!Objects.equals(hasChildren(), other.hasChildren()))
            return false;
        // Compares child lists element by element, recursing into each sub-property; a null list
        // and an empty list compare equal here, since getChildren swaps null for an empty list.
        if (!Objects.equals(getChildren(), other.getChildren()))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "PandoraProperty{" + "_name=" + _name + ", _type=" + _type + '}';
    }

}
