/*
 * Builds NetBeans Sheets from display descriptors. A shared instance comes from the global Lookup
 * or is created from the default PropertyFactory. Each descriptor becomes a property through the
 * PropertyFactory and is placed in the set named by its group. Sets are created when first needed
 * and reused for later descriptors with the same group. A descriptor with no group goes into the
 * set named "", which createDefaultSheet creates in advance and which is labelled "Properties".
 */
package com.dalnono.elnero.typing.editing.propertygrid;

import com.dalnono.elnero.typing.DataSource;
import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.DisplayDescriptorEnumeration;
import com.dalnono.elnero.typing.Group;
import com.dalnono.elnero.typing.GroupDefinitions;
import com.dalnono.elnero.typing.editing.UnsupportedEditorException;
import com.dalnono.elnero.typing.editing.propertygrid.editors.PropertyFactory;
import com.dalnono.elnero.util.StringUtilities;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.nodes.Node;
import org.openide.nodes.Sheet;
import org.openide.util.Lookup;

/**
 * Factory that creates Sheet objects for DataSource objects.
 */
public class PropertySheetFactory {
    /**
     * Filled on the first getDefault call and returned unchanged after that.
     */
    public static PropertySheetFactory _default = null;
    
    private PropertyFactory _propertyFactory;
    
    public PropertySheetFactory(PropertyFactory propertyFactory) {
        _propertyFactory = propertyFactory;
    }

    public static synchronized PropertySheetFactory getDefault() {
        if (_default == null) {
            // A PropertySheetFactory registered in the Lookup is preferred; if none is found, one
            // is built with PropertyFactory.getDefault().
            _default = Lookup.getDefault().lookup(PropertySheetFactory.class);
            if (_default == null) {
                _default = new PropertySheetFactory(PropertyFactory.getDefault());
            }
        }
        return _default;
    }
    
    /**
     * Adds the set named "" up front, so descriptors without a group land in it instead of getting
     * a new set.
     */
    public static Sheet createDefaultSheet(){
        Sheet sheet = Sheet.createDefault();
        Sheet.Set set = createDefaultSet();
        sheet.put(set);
        return sheet;
    }

    /**
     * A null group name is treated as "", so it matches the default set. A set is created and
     * added only when the sheet has none with that name.
     */
    private static Sheet.Set getGroup(GroupDefinitions groups, Sheet sheet, String group, Sheet.Set defaultSet) {
        if (group == null) {
            group = "";
        }
        Sheet.Set set = sheet.get(group);
        if (set == null) {
            set = createGroup(groups, group, defaultSet);
            sheet.put(set);
        }
        return set;
    }
    
    public Sheet createSheet(DataSource data, DisplayDescriptorEnumeration descriptors, GroupDefinitions groups) {
        Sheet sheet = createDefaultSheet();
        addProperties(sheet, data, descriptors, groups);
        return sheet;
    }
    
    /**
     * A descriptor whose editor is not supported is logged and skipped, and the remaining
     * descriptors are still added. Properties appear in the order the descriptors are iterated.
     */
    public void addProperties(Sheet sheet, DataSource data, DisplayDescriptorEnumeration descriptors, GroupDefinitions groups) {
        for (DisplayDescriptor descriptor : descriptors) {
            try {
                addProperty(sheet, descriptor, data, groups);
            } catch (UnsupportedEditorException ex) {
                Logger.getLogger(PropertySheetFactory.class.getName()).log(Level.SEVERE, "Could not create property editor", ex);
            }
        }
    }

    /**
     * Builds a fresh default set on each call, but getGroup uses it only when the descriptor has
     * no group and the sheet lacks a set named "".
     */
    public void addProperty(Sheet sheet, DisplayDescriptor descriptor, DataSource data, GroupDefinitions groups) throws UnsupportedEditorException {
        Sheet.Set set = getGroup(groups, sheet, descriptor.getGroupName(), createDefaultSet());
        Node.Property p = _propertyFactory.createProperty(descriptor, data);
        set.put(p);
    }

    /**
     * Same as the overload above, except the caller supplies the set to use for descriptors
     * without a group.
     */
    public void addProperty(Sheet sheet, DisplayDescriptor descriptor, DataSource data, GroupDefinitions groups, Sheet.Set defaultSet) throws UnsupportedEditorException {
        Sheet.Set set = getGroup(groups, sheet, descriptor.getGroupName(), defaultSet);
        Node.Property p = _propertyFactory.createProperty(descriptor, data);
        set.put(p);
    }
    
    /**
     * An empty or null name returns defaultSet itself. Any other name is looked up among the
     * top-level groups for its name, display name and description.
     */
    protected static Sheet.Set createGroup(GroupDefinitions groups, String groupName, Sheet.Set defaultSet) {
        Sheet.Set set;
        if (StringUtilities.isNullOrEmpty(groupName)) {
            set = defaultSet;
        } else {
            Group group = null;
            if (groups != null) {
                group = groups.getTopLevelGroups().get(groupName);
            }

            // Unknown groups, or a null GroupDefinitions, use the raw name as both the name and
            // the display name, with an empty description.
            if (group == null) {
                set = createSet(groupName, groupName, "");
            } else {
                set = createSet(group.getName(), group.getDisplayName(), group.getDescription());
            }
        }
        return set;
    }

    private static Sheet.Set createSet(String name, String displayName, String description) {
        Sheet.Set set = Sheet.createPropertiesSet();
        set.setName(name);
        set.setDisplayName(displayName);
        set.setShortDescription(description);
        return set;
    }

    private static Sheet.Set createDefaultSet() {
        return createSet("", "Properties", "Collection of properties");
    }

    /**
     * Gets or creates a set like getGroup, but the labels come from the caller instead of the
     * group definitions.
     */
    public static Sheet.Set getSet(Sheet sheet, String name, String displayName, String description) {
        Sheet.Set set = sheet.get(name);
        if (set == null) {
            set = createSet(name, displayName, description);
            sheet.put(set);
        }
        return set;
    }
}
