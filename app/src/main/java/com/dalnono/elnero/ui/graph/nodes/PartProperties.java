/*
 * Builds property-sheet entries for an entity or link part by merging its type's property
 * configuration with the part's own properties. Instance properties the spec does not define
 * become dynamic properties, placed in a separate dynamic group that is listed ahead of the spec's
 * groups. Instance properties sharing a name with a spec property are not listed again; where
 * their types differ, their values are converted into the spec property. Each resulting descriptor
 * is copied, highlighted and given an image according to InheritanceHelper before being added to
 * the sheet.
 */
package com.dalnono.elnero.ui.graph.nodes;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.Guid;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroPart;
import com.dalnono.elnero.core.TypedPropertyBag;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.inheritance.InheritanceHelper;
import com.dalnono.elnero.typing.Converter;
import com.dalnono.elnero.typing.DataSource;
import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.DisplayDescriptorCollection;
import com.dalnono.elnero.typing.DisplayDescriptorEnumeration;
import com.dalnono.elnero.typing.DisplayDescriptorList;
import com.dalnono.elnero.typing.Group;
import com.dalnono.elnero.typing.GroupCollection;
import com.dalnono.elnero.typing.GroupCollections;
import com.dalnono.elnero.typing.GroupDefinitions;
import com.dalnono.elnero.typing.GroupSet;
import com.dalnono.elnero.typing.HighlightStyle;
import com.dalnono.elnero.typing.PropertyConfiguration;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.PropertyDescriptorCollection;
import com.dalnono.elnero.typing.PropertyDescriptorList;
import com.dalnono.elnero.typing.PropertyDescriptors;
import com.dalnono.elnero.typing.descriptor.SpecRegistry;
import com.dalnono.elnero.typing.descriptor.TypeSpec;
import com.dalnono.elnero.typing.editing.UnsupportedEditorException;
import com.dalnono.elnero.typing.editing.propertygrid.DisplayDescriptorProperty;
import com.dalnono.elnero.typing.editing.propertygrid.PropertySheetFactory;
import com.dalnono.elnero.ui.graph.transactions.properties.TransactionPropertySheetFactories;

import java.util.logging.Logger;

import javax.swing.ImageIcon;

import org.openide.nodes.Sheet;
import org.openide.util.Exceptions;

public abstract class PartProperties {

    /**
     * Shared collection holding the single dynamic group, filled once in the static block.
     */
    protected static final GroupCollection DYNAMIC_GROUP;
    protected static final String DYNAMIC_GROUP_NAME = "dynamic";
    protected static final String DISPLAY_IMAGE_ICON = "com/dalnono/elnero/ui/graph/nodes/DisplayImage.png";
    protected static final ImageIcon EMPTY_ICON = new ImageIcon();

    static{
        DYNAMIC_GROUP = new GroupSet();
        DYNAMIC_GROUP.add(new Group(
                DYNAMIC_GROUP_NAME, 
                "Dynamic properties",
                "Dynamic properties exist only in the instance and not in the definition."));
    }
    
    protected PartProperties() {
    }

    /**
     * With no spec the result has only the dynamic properties and no groups; otherwise the dynamic
     * group joins the spec's groups and the dynamic descriptors are combined with the spec's.
     */
    private static PropertyConfiguration prepare(PropertyConfiguration spec, PropertyDescriptorCollection dynamicProperties) {
        PropertyConfiguration config = new PropertyConfiguration();

        if (spec == null) {
            config.setProperties(rewriteDynamicProperties(dynamicProperties));
        } else {
            config.setGroups(addDynamicGroup(spec.getGroups()));
            config.setProperties(PropertyDescriptors.add(rewriteDynamicProperties(dynamicProperties), spec.getProperties()));
        }

        return config;
    }

    /**
     * Wraps each non-null descriptor in a DisplayDescriptor assigned to the dynamic group, which
     * is what isDynamicProperty later checks.
     */
    private static DisplayDescriptorEnumeration rewriteDynamicProperties(PropertyDescriptorCollection dynamicProperties) {
        DisplayDescriptorCollection list = new DisplayDescriptorList();
        for (PropertyDescriptor pd : dynamicProperties) {
            // Some descriptors may be null.
            if(pd != null){
                DisplayDescriptor dd = new DisplayDescriptor(pd);
                dd.setGroupName(DYNAMIC_GROUP_NAME);
                list.add(dd);
            }
        }
        return list;
    }

    /**
     * Without spec groups the definitions hold only the dynamic group and null super groups;
     * otherwise the dynamic group comes before the spec's top-level groups and the super groups
     * are kept.
     */
    private static GroupDefinitions addDynamicGroup(GroupDefinitions spec) {
        GroupDefinitions defs;
        if (spec == null) {
            defs = new GroupDefinitions(DYNAMIC_GROUP, null);
        } else {
            defs = new GroupDefinitions(GroupCollections.add(new GroupCollection[]{DYNAMIC_GROUP, spec.getTopLevelGroups()}), spec.getTopLevelSuperGroups());
        }
        return defs;
    }

    /**
     * Adds one sheet property per descriptor in the merged config. High highlight marks a value
     * property and takes precedence; Medium marks a display-value property. For entity parts the
     * registry is cast to EntityRegistry, so an entity must come with an entity registry. An
     * UnsupportedEditorException is printed and only that property is left out.
     */
    public static void addProperties(PropertySheetFactory propertySheetFactory, SpecRegistry<? extends TypeSpec> registry, Sheet sheet, ElneroPart<? extends Guid> part, PropertyConfiguration specPropertyConfig) {
        PropertyConfiguration config = combinePropertyConfigs(part, specPropertyConfig);
        for (PropertyDescriptor pd : config.getProperties()) {
            DisplayDescriptor dd = createDisplayDescriptor(pd);
            
            if (InheritanceHelper.isValueProperty(registry, part, pd)) {
                dd.setHighlight(HighlightStyle.High);
            } else if (InheritanceHelper.isDisplayValueProperty(registry, part, pd)) {
                dd.setHighlight(HighlightStyle.Medium);
            }
            
            if(part instanceof ElneroEntity && 
                InheritanceHelper.isImageProperty((EntityRegistry) registry, (ElneroEntity) part, pd)){
                dd.setImage(DISPLAY_IMAGE_ICON);
            }
            
            try {
                propertySheetFactory.addProperty(sheet, dd, part, config.getGroups());
            } catch (UnsupportedEditorException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
    }

    /**
     * getDynamicProperties may write converted values into the property bag, so this call can
     * change the part's data.
     */
    protected static PropertyConfiguration combinePropertyConfigs(TypedPropertyBag propertyBag, PropertyConfiguration specPropertyConfig) {
        DisplayDescriptorEnumeration specProperties = specPropertyConfig == null ? null : specPropertyConfig.getProperties();
        PropertyDescriptorCollection properties = propertyBag.getProperties();
        PropertyDescriptorCollection instanceDynamic = getDynamicProperties(specProperties, properties, propertyBag);
        return prepare(specPropertyConfig, instanceDynamic);
    }

    /**
     * Always returns a new descriptor, so the highlight and image set in addProperties act on it
     * rather than on the descriptor held by the configuration.
     */
    protected static DisplayDescriptor createDisplayDescriptor(PropertyDescriptor descriptor) {
        if(descriptor instanceof DisplayDescriptor){
            return new DisplayDescriptor((DisplayDescriptor) descriptor);
        }
        else{
            return new DisplayDescriptor(descriptor);
        }
    }
    
    /**
     * With no spec every instance property counts as dynamic, hidden ones included. Otherwise
     * hidden properties are dropped, and one whose name the spec also defines is left out; if its
     * type cannot take the spec type, its value is converted and stored under the spec descriptor.
     * For example, an instance String and a spec Integer of the same name trigger conversion,
     * while an instance Object needs none. Null values are not converted, and a failed conversion
     * is only logged.
     */
    private static PropertyDescriptorCollection getDynamicProperties(DisplayDescriptorEnumeration spec, PropertyDescriptorCollection instance, DataSource data) {
        if (spec == null) {
            return instance;
        }
        PropertyDescriptorList list = new PropertyDescriptorList();
        for (PropertyDescriptor pd : instance) {
            if (!pd.isHidden()) {
                if(spec.contains(pd.getName())){
                    PropertyDescriptor specDescriptor = spec.get(pd.getName());
                    if(!pd.getType().isAssignableFrom(specDescriptor.getType())){
                        Object value = data.getValue(pd);
                        if(value != null){
                            try{
                                data.setValue(specDescriptor, Converter.convert(value, pd.getType(), specDescriptor.getType()));
                            }
                            catch(IllegalArgumentException e){
                                Logger.getLogger(PartProperties.class.getName()).warning("incompatible entities/links with same type");
                            }
                        }
                    }
                }
                else{
                    list.add(pd);
                }
            }
        }
        return list;
    }

    /**
     * True when the descriptor's group name is the dynamic group, as set by
     * rewriteDynamicProperties.
     */
    public static boolean isDynamicProperty(DisplayDescriptorProperty property) {
        return DYNAMIC_GROUP_NAME.equals(property.getDisplayDescriptor().getGroupName());
    }

    /**
     * A graph ID selects that graph's factory from TransactionPropertySheetFactories; null falls
     * back to the default factory.
     */
    protected static PropertySheetFactory getPropertySheetFactory(GraphID graphID) {
        return graphID != null ? TransactionPropertySheetFactories.get(graphID) : PropertySheetFactory.getDefault();
    }
}
