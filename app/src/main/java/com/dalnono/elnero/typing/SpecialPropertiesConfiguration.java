/*
 * Extends PropertyConfiguration with a map from special property names to display descriptors,
 * kept beside the ordinary properties and group definitions handed to the superclass.
 */
package com.dalnono.elnero.typing;

import com.dalnono.elnero.util.ListMap;

public class SpecialPropertiesConfiguration extends PropertyConfiguration
{
    /**
     * May stay null: the shorter constructors pass null, and only the first setSpecialProperty
     * call creates the map.
     */
    private ListMap<String, DisplayDescriptor> _specialProperties;
    
    public SpecialPropertiesConfiguration()
    {
        this(null, null);
    }
    
    public SpecialPropertiesConfiguration(DisplayDescriptorEnumeration props)
    {
        this(props, null);
    }
    
    public SpecialPropertiesConfiguration(DisplayDescriptorEnumeration props, GroupDefinitions groupDefinitions)
    {
        this(props, groupDefinitions, null);
    }
    
    public SpecialPropertiesConfiguration(DisplayDescriptorEnumeration props, 
                                          GroupDefinitions groupDefinitions, 
                                          ListMap<String, DisplayDescriptor> specialProperties)
    {
        super(props, groupDefinitions);
        
        _specialProperties = specialProperties;
    }    

    @Override
    public DisplayDescriptor getSpecialProperty(String specialPropertyName)
    {
        // A missing map reads as having no entry, so a lookup before any set returns null instead
        // of failing.
        return _specialProperties == null ? null : _specialProperties.get(specialPropertyName);
    }
    
    @Override
    public void setSpecialProperty(String specialPropertyName, DisplayDescriptor dd)
    {
        if(_specialProperties == null)
        {
            _specialProperties = new ListMap();
        }
        _specialProperties.put(specialPropertyName, dd);
    }

    @Override
    public ListMap<String, DisplayDescriptor> getSpecialProperties()
    {
        // Returns the live map itself, or null if none was supplied and nothing was set; changes
        // made through it affect this configuration.
        return _specialProperties;
    }
}
