/*
 * Bundles three parts of one property setup: a display descriptor enumeration, group definitions,
 * and a name-keyed map of special properties. The shorter constructors pass null for the parts
 * they leave out. Each part can be replaced later through its setter or, for special properties,
 * filled in one at a time.
 */
package com.dalnono.elnero.typing;

import com.dalnono.elnero.util.ListMap;

public class PropertyConfiguration {
    private GroupDefinitions _groups;
    private DisplayDescriptorEnumeration _properties;
    private ListMap<String, DisplayDescriptor> _specialProperties;

    public PropertyConfiguration() {
        this(null, null);
    }

    public PropertyConfiguration(DisplayDescriptorEnumeration properties) {
        this(properties, null);
    }

    public PropertyConfiguration(DisplayDescriptorEnumeration properties, GroupDefinitions groups) {
        this(properties, groups, null);
    }

    public PropertyConfiguration(DisplayDescriptorEnumeration properties, GroupDefinitions groups, ListMap<String, DisplayDescriptor> specialProperties) {
        _properties = properties;
        _groups = groups;
        _specialProperties = specialProperties;
    }
    
    /**
     * Returns null while no special property has been set, because only setSpecialProperty creates
     * the map.
     */
    public DisplayDescriptor getSpecialProperty(String name) {
        if(_specialProperties == null)
            return null;
        return _specialProperties.get(name);
    }
    
    public void setSpecialProperty(String name, DisplayDescriptor property) {
        // Creates the map on the first write.
        if(_specialProperties == null)
            _specialProperties = new ListMap<>();
        _specialProperties.put(name, property);
    }

    /**
     * May return null until setSpecialProperty is first called, so callers must check before
     * iterating.
     */
    public ListMap<String, DisplayDescriptor> getSpecialProperties() {
        return _specialProperties;
    }

    public GroupDefinitions getGroups() {
        return _groups;
    }

    public void setGroups(GroupDefinitions groups) {
        _groups = groups;
    }

    public DisplayDescriptorEnumeration getProperties() {
        return _properties;
    }

    public void setProperties(DisplayDescriptorEnumeration properties) {
        _properties = properties;
    }
    
    
}
