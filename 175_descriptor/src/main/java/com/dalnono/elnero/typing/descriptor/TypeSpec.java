/*
 * Describes a named type: its full dotted type name, an optional display name, its property
 * descriptors and groups, a map of special properties looked up by key, a default category and a
 * visibility flag. Equality depends only on the type name and the runtime class, and the hash code
 * only on the type name. Hash sets and registries therefore treat two specs of the same class and
 * name as one.
 */
package com.dalnono.elnero.typing.descriptor;

import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.DisplayDescriptorCollection;
import com.dalnono.elnero.typing.DisplayDescriptorList;
import com.dalnono.elnero.typing.GroupDefinitions;
import com.dalnono.elnero.typing.PropertyConfiguration;
import com.dalnono.elnero.util.ListMap;

import java.util.Map;

public class TypeSpec {
    private String _typeName;
    private String _displayName;
    private Map<String, DisplayDescriptor> _specialProperties;
    private DisplayDescriptorCollection _properties;
    private GroupDefinitions _propertyGroups;
    private String _defaultCategory;
    private boolean _visible = true;
    
    public TypeSpec() {
        this("", new DisplayDescriptorList());
    }

    public TypeSpec(String typeName, DisplayDescriptorCollection props) {
        this(typeName, props, null);
    }

    public TypeSpec(String typeName, DisplayDescriptorCollection props, GroupDefinitions groups) {
        _typeName = typeName;
        _properties = props;
        _propertyGroups = groups;
    }
    
    /**
     * A null config leaves groups and special properties null. getPropertyGroups and
     * setSpecialProperty create them on first use.
     */
    public TypeSpec(String typeName, PropertyConfiguration config) {
        _typeName = typeName;
        if(config != null) {
            _properties = new DisplayDescriptorList(config.getProperties());
            _propertyGroups = config.getGroups();
            _specialProperties = config.getSpecialProperties();
        } else
            _properties = new DisplayDescriptorList();
    }

    public String getDefaultCategory() {
        return _defaultCategory;
    }

    public void setDefaultCategory(String defaultCategory) {
        _defaultCategory = defaultCategory;
    }
    
    public DisplayDescriptor getSpecialProperty(String key) {
        if(_specialProperties == null)
            return null;
        return _specialProperties.get(key);
    }

    /**
     * Creates the map on the first write only. A spec with no special properties keeps the field
     * null, and getPropertyConfiguration passes that null along.
     */
    public void setSpecialProperty(String key, DisplayDescriptor prop) {
        if(_specialProperties == null)
            _specialProperties = new ListMap();
        _specialProperties.put(key, prop);
    }
    
    public PropertyConfiguration getPropertyConfiguration() {
        return new PropertyConfiguration(_properties, _propertyGroups, _specialProperties);
    }

    public String getTypeName() {
        return _typeName;
    }
    
    public void setTypeName(String typeName) {
        _typeName = typeName;
    }
    
    public String getID() {
        return parseTypeName(_typeName)[1];
    }
    
    public String getNamespace() {
        return parseTypeName(_typeName)[0];
    }
    
    /**
     * Splits at the last dot. Examples: a.b.Item gives a.b and Item; Item gives an empty namespace
     * and Item; a.b. gives a.b and an empty ID; null gives two empty strings.
     */
    private static String[] parseTypeName(String typeName) {
        if(typeName == null)
            return new String[] { "", "" };
        
        int lastDot = typeName.lastIndexOf('.');
        if(lastDot < 0)
            return new String[] { "", typeName };
            
        String namespace = typeName.substring(0, lastDot);
        String id;
        if(lastDot + 1 > typeName.length())
            id = "";
        else
            id = typeName.substring(lastDot +1, typeName.length());
        
        return new String[] { namespace, id };
    }

    @Override
    public boolean equals(Object obj) {
        if(obj == null)
            return false;
        
        // Requires the exact same runtime class, so a ToolboxItemSpec never equals a plain
        // TypeSpec with the same name.
        if(obj.getClass() == getClass())
            return equals((TypeSpec) obj);
        
        return false;
    }

    public boolean equals(TypeSpec other) {
        return other.getTypeName().equals(getTypeName());
    }

    /**
     * Starts from 71 * 3 = 213 and adds the name's hash, so a null name gives 213. Only the type
     * name is used, which matches equals.
     */
    @Override
    public int hashCode() {
        int hash = 3;
        hash = 71 * hash + (this.getTypeName() != null ? this.getTypeName().hashCode() : 0);
        return hash;
    }
    
    /**
     * Falls back to the type name while no display name is set. ToolboxItemSpec.toString shows
     * this value.
     */
    public String getDisplayName() {
        if(_displayName == null)
            return getTypeName();
        else 
            return _displayName;
    }

    public void setDisplayName(String displayName) {
        _displayName = displayName;
    }

    public DisplayDescriptorCollection getProperties() {
        return _properties;
    }

    /**
     * Never returns null: on the first call an empty GroupDefinitions is created and kept.
     */
    public GroupDefinitions getPropertyGroups() {
        if(_propertyGroups == null)
            _propertyGroups = new GroupDefinitions();
        return _propertyGroups;
    }   

    public boolean isVisible() {
        return _visible;
    }

    public void setVisible(boolean visible) {
        _visible = visible;
    }
}
