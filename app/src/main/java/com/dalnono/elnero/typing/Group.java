/*
 * Describes a named group whose display name and description are optional labels on top of the
 * name. Lookups fall back in a chain: a null description gives the display name, and a null
 * display name gives the name. Identity rests on the name alone, so equals and hashCode ignore
 * both labels.
 */
package com.dalnono.elnero.typing;

public class Group {
    private String _name;
    private String _displayName;
    private String _description;

    /**
     * With one argument, the name also becomes the display name and the description.
     */
    public Group(String name) {
        this(name, name);
    }

    public Group(String name, String displayName) {
        this(name, displayName, displayName);
    }

    public Group(String name, String displayName, String description) {
        _name = name;
        _displayName = displayName;
        _description = description;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public String getDisplayName() {
        if (_displayName == null) {
            return getName();
        }
        return _displayName;
    }

    public void setDisplayName(String displayName) {
        _displayName = displayName;
    }

    public String getDescription() {
        if (_description == null) {
            return getDisplayName();
        }
        return _description;
    }

    public void setDescription(String description) {
        _description = description;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Group) {
            return equals((Group) obj);
        }
        return false;
    }

    /**
     * Two groups with the same name but different labels compare equal.
     */
    public boolean equals(Group group) {
        if (group == null) {
            return false;
        }
        return group.getName().equals(_name);
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 37 * hash + (this._name != null ? this._name.hashCode() : 0);
        return hash;
    }
    
    
    @Override
    public String toString() {
        return this.getDisplayName();
    }
}
