/*
 * Holds an entry's name and an optional display name. Equality and hashing use the name alone,
 * while toString shows the display name.
 */
package com.dalnono.elnero.archive.mtz;

/**
 * Just a basic class for descibing an entry.
 */
public class EntryDescriptor
{
    private String _name;
    private String _displayName;
    
    
    public EntryDescriptor(String name) {
        this(name, null);
    }
    
    public EntryDescriptor(String name, String displayName) {
        _name = name;
        _displayName = displayName;
    }
    
    public String getName() {
        return _name;
    }
    
    public void setName(String name) {
        _name = name;
    }
    
    public String getDisplayName() {
        // A null display name, as the one-argument constructor leaves it, falls back to the name.
        if(_displayName == null)
            return getName();
        return _displayName;
    }
    
    public void setDisplayName(String displayName) {
        _displayName = displayName;
    }

    @Override
    public boolean equals(Object obj)
    {
        if(obj instanceof EntryDescriptor)
            return equals((EntryDescriptor)obj);
        else
            return false;
    }

    @Override
    public int hashCode()
    {
        int hash = 5;
        // Only the name feeds the hash, which matches equals; a null name gives 97 * 5 = 485.
        hash = 97 * hash + (this._name != null ? this._name.hashCode() : 0);
        return hash;
    }
    
    public boolean equals(EntryDescriptor descriptor) {
        if(descriptor == null)
            return false;
        
        // Descriptors that differ only in display name are equal; a null name on the argument
        // throws NullPointerException here.
        return descriptor.getName().equals(getName());
    }
    
    @Override
    public String toString() {
        return getDisplayName();
    }
}
