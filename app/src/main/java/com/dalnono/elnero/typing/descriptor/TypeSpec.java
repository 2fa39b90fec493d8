/*
 * Describes a type by a dotted name, an optional display name, a default category, a visibility
 * flag, an ordered collection of property descriptors, property groups and a map of named special
 * descriptors. equals and hashCode depend only on the type name, while isCopy compares the full
 * content. Memory registries key on that same name. The copy constructor deep-copies descriptors
 * so a copy can be edited apart from its source. getNamespace and getID split the name at its last
 * dot.
 */
package com.dalnono.elnero.typing.descriptor;

import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.DisplayDescriptorCollection;
import com.dalnono.elnero.typing.DisplayDescriptorList;
import com.dalnono.elnero.typing.GroupDefinitions;
import com.dalnono.elnero.typing.PropertyConfiguration;
import com.dalnono.elnero.util.ListMap;

import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

public class TypeSpec {
    protected String _typeName;
    protected String _displayName;
    protected ListMap<String, DisplayDescriptor> _specialProperties;
    protected DisplayDescriptorCollection _properties;
    protected GroupDefinitions _propertyGroups;
    protected String _defaultCategory;
    protected boolean _visible;

    /**
     * Empty name and an empty property list. Special properties and groups stay null until first
     * set.
     */
    public TypeSpec() {
        this("", new DisplayDescriptorList());
    }

    public TypeSpec(String name, DisplayDescriptorCollection properties) {
        this(name, properties, (GroupDefinitions)null);
    }

    /**
     * Stores the given collection itself, so later changes to it show in this spec. Visible starts
     * true.
     */
    public TypeSpec(String name, DisplayDescriptorCollection properties, GroupDefinitions groups) {
        this._visible = true;
        this._typeName = name;
        this._properties = properties;
        this._propertyGroups = groups;
    }

    /**
     * Builds a new DisplayDescriptorList from the configuration's properties and takes its groups
     * and special-property map as returned. A null configuration gives an empty property list.
     */
    public TypeSpec(String name, PropertyConfiguration properties) {
        this._visible = true;
        this._typeName = name;
        if (properties != null) {
            this._properties = new DisplayDescriptorList(properties.getProperties());
            this._propertyGroups = properties.getGroups();
            this._specialProperties = properties.getSpecialProperties();
        } else {
            this._properties = new DisplayDescriptorList();
        }

    }

    /**
     * Copies each property and special descriptor with DisplayDescriptor's copy constructor.
     * Groups are shared by reference, and visible is first set true, then overwritten from other.
     */
    public TypeSpec(TypeSpec other) {
        this._visible = true;
        this._typeName = other._typeName;
        this._displayName = other._displayName;
        if (other._properties != null) {
            this._properties = new DisplayDescriptorList();
            Iterator propertyIterator = other._properties.iterator();

            while(propertyIterator.hasNext()) {
                DisplayDescriptor dd = (DisplayDescriptor)propertyIterator.next();
                this._properties.add(new DisplayDescriptor(dd));
            }
        }

        if (other._specialProperties != null) {
            this._specialProperties = new ListMap();
            Iterator entryIterator = other._specialProperties.entrySet().iterator();

            while(entryIterator.hasNext()) {
                Map.Entry<String, DisplayDescriptor> entry = (Map.Entry)entryIterator.next();
                DisplayDescriptor dd = entry.getValue();
                // A null value in the source map stops the copy with an IllegalArgumentException
                // naming the type.
                if (dd == null) {
                    throw new IllegalArgumentException("Display descriptor for entity with type name " + this._typeName + " cannot be null");
                }

                this._specialProperties.put(entry.getKey(), new DisplayDescriptor(dd));
            }
        }

        this._propertyGroups = other._propertyGroups;
        this._defaultCategory = other._defaultCategory;
        this._visible = other._visible;
    }

    /**
     * Checks the visible flag and the name, display name and category fields. It then requires
     * properties and special maps to be null on both sides or on neither. Property groups are not
     * compared.
     */
    public boolean isCopy(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null) {
            return false;
        } else if (!(obj instanceof TypeSpec)) {
            return false;
        } else {
            TypeSpec other = (TypeSpec)obj;
            if (this._visible != other._visible) {
                return false;
            } else if (!Objects.equals(this._typeName, other._typeName)) {
                return false;
            } else if (!Objects.equals(this._displayName, other._displayName)) {
                return false;
            } else if (!Objects.equals(this._defaultCategory, other._defaultCategory)) {
                return false;
            } else if ((this._properties == null ) ^ (other._properties == null)) {
                return false;
            } else if ((this._specialProperties == null ) ^ (other._specialProperties == null)) {
                return false;
            } else {
                // Properties must match in count and order, each pair by deepEquals. The same
                // collection instance skips the walk.
                if (this._properties != other._properties) {
                    if (this._properties.size() != other._properties.size()) {
                        return false;
                    }

                    Iterator thisIterator = this._properties.iterator();
                    Iterator otherIterator = other._properties.iterator();

                    while(thisIterator.hasNext() && otherIterator.hasNext()) {
                        DisplayDescriptor thisDescriptor = (DisplayDescriptor)thisIterator.next();
                        DisplayDescriptor otherDescriptor = (DisplayDescriptor)otherIterator.next();
                        if (!thisDescriptor.deepEquals(otherDescriptor)) {
                            return false;
                        }
                    }
                }

                if (this._specialProperties != other._specialProperties) {
                    if (this._specialProperties.size() != other._specialProperties.size()) {
                        return false;
                    }

                    // Special descriptors are matched by key using equals, not deepEquals, so
                    // entry order does not matter.
                    for (Map.Entry tuple : this._specialProperties.entrySet()) {
                        if (!Objects.equals(tuple.getValue(), other._specialProperties.get(tuple.getKey()))) {
                            return false;
                        }
                    }
                }

                return true;
            }
        }
    }

    public String getDefaultCategory() {
        return this._defaultCategory;
    }

    public void setDefaultCategory(String defaultCategory) {
        this._defaultCategory = defaultCategory;
    }

    public DisplayDescriptor getSpecialProperty(String name) {
        return this._specialProperties == null ? null : this._specialProperties.get(name);
    }

    /**
     * Creates the map on first use, even when the call only removes. A null property removes the
     * name.
     */
    public void setSpecialProperty(String name, DisplayDescriptor property) {
        if (this._specialProperties == null) {
            this._specialProperties = new ListMap();
        }

        if (property == null) {
            this._specialProperties.remove(name);
        } else {
            this._specialProperties.put(name, property);
        }

    }

    /**
     * Passes the live fields, so the returned configuration shares them with this spec. Groups and
     * special properties may be null.
     */
    public PropertyConfiguration getPropertyConfiguration() {
        return new PropertyConfiguration(this._properties, this._propertyGroups, this._specialProperties);
    }

    public String getTypeName() {
        return this._typeName;
    }

    public void setTypeName(String typeName) {
        this._typeName = typeName;
    }

    /**
     * Part after the last dot, or the whole name when there is no dot.
     */
    public String getID() {
        return parseTypeName(this._typeName)[1];
    }
    
    public String getNamespace() {
        return parseTypeName(this._typeName)[0];
    }
    
    /**
     * Splits at the last dot into namespace and ID. Examples: "a.b.Widget" gives ["a.b",
     * "Widget"], "Widget" gives ["", "Widget"], "a." gives ["a", ""], and null gives two empty
     * strings.
     */
    private static String[] parseTypeName(String typeName) {
        if (typeName == null) {
            return new String[]{"",""};
        }
        
        int last = typeName.lastIndexOf('.');
        if (last < 0) {
            return new String[]{"",typeName};
        } 
        
        String namespace = typeName.substring(0, last);
        String id;
        if (last + 1 > typeName.length()) {
            id = "";
        } else {
            id = typeName.substring(last + 1, typeName.length());
        }
        
        return new String[]{namespace,id};
    }

    /**
     * Uses only the type name, matching equals. Example: a null name gives 71 * 3 = 213; otherwise
     * the result is 213 plus the name's hash code.
     */
    public int hashCode() {
        int hash = 3;
        hash = 71 * hash + (this.getTypeName() != null ? this.getTypeName().hashCode() : 0);
        return hash;
    }

    /**
     * Any two TypeSpec instances, subclasses included, are equal when their type names match,
     * whatever their other content.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null) {
            return false;
        } else if (!(obj instanceof TypeSpec)) {
            return false;
        } else {
            TypeSpec other = (TypeSpec)obj;
            return Objects.equals(this.getTypeName(), other.getTypeName());
        }
    }

    /**
     * Falls back to the type name when no display name has been set.
     */
    public String getDisplayName() {
        return this._displayName == null ? this.getTypeName() : this._displayName;
    }

    public void setDisplayName(String displayName) {
        this._displayName = displayName;
    }

    public DisplayDescriptorCollection getProperties() {
        return this._properties;
    }

    /**
     * Creates and keeps an empty GroupDefinitions on first call, so callers never get null.
     */
    public GroupDefinitions getPropertyGroups() {
        if (this._propertyGroups == null) {
            this._propertyGroups = new GroupDefinitions();
        }

        return this._propertyGroups;
    }

    public boolean isVisible() {
        return this._visible;
    }

    public void setVisible(boolean visible) {
        this._visible = visible;
    }

}
