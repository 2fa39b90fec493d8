/*
 * Resolves what a typed bag or a type name inherits from the specs in a registry. It builds the
 * ordered list of type names, takes from it the first spec that defines a value property, display
 * expression, image expression or converter, and unions properties, groups, overlays and actions
 * across the list. Every lookup starts from the private getInheritanceList, which reads
 * InheritanceCache and on a miss asks a MultiInheritanceAdapter over a RegistryInheritanceProvider
 * for the list, then stores it. Display and image lookups prefer what the bag or entity itself
 * declares and fall back to the type's inherited setting. The value property goes the other way:
 * type first, then the bag's own, then the first String property or a newly added temporary one.
 */
package com.dalnono.elnero.entity.api.inheritance;

import com.dalnono.elnero.core.GraphPart;
import com.dalnono.elnero.core.Guid;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.OverlayDescriptorSet;
import com.dalnono.elnero.core.TypedPropertyBag;
import com.dalnono.elnero.entity.api.EntityConverter;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.entity.api.ElneroPartSpec;
import com.dalnono.elnero.entity.api.SpecActionDescriptor;
import com.dalnono.elnero.graph.wrapper.GraphStoreHelper;
import com.dalnono.elnero.typing.Converter;
import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.DisplayDescriptorCollection;
import com.dalnono.elnero.typing.DisplayDescriptorList;
import com.dalnono.elnero.typing.Evaluator;
import com.dalnono.elnero.typing.Group;
import com.dalnono.elnero.typing.GroupCollection;
import com.dalnono.elnero.typing.GroupDefinitions;
import com.dalnono.elnero.typing.GroupSet;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.PropertyDescriptorCollection;
import com.dalnono.elnero.typing.descriptor.SpecRegistry;
import com.dalnono.elnero.typing.descriptor.ToolboxItemSpec;
import com.dalnono.elnero.typing.descriptor.TypeSpec;
import com.dalnono.elnero.util.FastURL;
import com.dalnono.elnero.util.StringUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;

/**
 * Helper methods for figuring out inheritance from one type spec to the other
 * 
 * 
 */
public class InheritanceHelper {
    private InheritanceHelper() {}

    /**
     * Never returns null, because the last step adds a String property to the bag and marks it as
     * the bag's value property, so this call can change the bag. With getFirstStringFallBack
     * false, the first-String step is skipped and creation happens directly.
     */
    public static <T extends TypeSpec> PropertyDescriptor getValueProperty(SpecRegistry<T> registry, TypedPropertyBag bag, boolean getFirstStringFallBack) {
        PropertyDescriptor valuePd = getValueProperty(registry, bag.getTypeName());
        if (valuePd == null) {
            valuePd = bag.getValueProperty();
            if (valuePd == null) {
                if (getFirstStringFallBack) {
                    valuePd = InheritanceHelper.getFirstStringProperty(bag.getProperties());
                }
                if (valuePd == null) {
                    valuePd = InheritanceHelper.createValueProperty(bag);
                }
            }
        }
        return valuePd;
    }

    /**
     * Empty when the display expression is a template rather than the name of one of the bag's
     * properties.
     */
    public static <T extends TypeSpec> Optional<PropertyDescriptor> getDisplayValueProperty(SpecRegistry<T> registry, TypedPropertyBag bag) {
        String dispExpr = getDisplayValueExpression(registry, bag);
        return Optional.ofNullable(bag.getProperties().get(dispExpr));
    }

    /**
     * Looks the expression up only among the properties of the type's own spec, not inherited
     * ones. The result is empty when the type is unregistered or no spec in its list has a
     * non-blank expression.
     */
    public static <T extends TypeSpec> Optional<PropertyDescriptor> getDisplayValueProperty(SpecRegistry<T> registry, String typeName) {
        TypeSpec spec = registry.get(typeName);
        if (spec != null) {
            return getDisplayValueExpression(registry, typeName).map(dispExpr -> spec.getProperties().get(dispExpr));
        }
        return Optional.empty();
    }

    public static <T extends TypeSpec> String getDisplayValueExpression(SpecRegistry<T> registry, TypedPropertyBag bag) {
        // Order: the bag's own expression, then the first non-blank one along the type's
        // inheritance list, then the name of the value property. Wrapping the bag's value in a
        // nested Optional lets the type-level Optional act as the middle fallback, and the last
        // step can add a temporary property to the bag.
        return bag.getDisplayValueExpression().map(Optional::of)
                .orElseGet(() -> getDisplayValueExpression(registry, bag.getTypeName()))
                .orElseGet(() -> getValueProperty(registry, bag, true).getName());
    }

    public static Optional<String> getImageExpression(EntityRegistry registry, ElneroEntity entity) {
        // The entity's own non-blank expression wins; otherwise the first spec in the type's list
        // whose image expression is present is used.
        return entity.getNonBlankImageExpression().map(Optional::of).orElseGet(() -> getImageExpression(registry, entity.getTypeName()));
    }

    public static <T extends TypeSpec> Object getValue(SpecRegistry<T> registry, TypedPropertyBag bag) {
        // Reads through the resolved value property, which may first add a temporary property to
        // the bag.
        return bag.getValue(getValueProperty(registry, bag, true));
    }
    
    public static <T extends TypeSpec> String getDisplayString(SpecRegistry<T> registry, TypedPropertyBag bag) {
        // When the expression names a property, that property's value is converted to text by its
        // declared type, with null becoming the empty string. Any other expression is evaluated as
        // a replacement template against the bag, and that result is returned unchanged.
        String dispExpr = getDisplayValueExpression(registry, bag);
        PropertyDescriptor property = bag.getProperties().get(dispExpr);
        String dispVal;
        if (property != null) {
            Object value = bag.getValue(property);
            dispVal = Converter.convertTo(value, property.getType());
            if (dispVal == null) {
                dispVal = "";
            }
        } else {
            Evaluator evaluator = new Evaluator.Replacement();
            dispVal = evaluator.evaluate(dispExpr, bag);
        }
        
        return dispVal;
    }

    /**
     * If the expression names a property, that property's value is returned as is (may be null).
     * Otherwise the expression is evaluated as a replacement template against the bag.
     */
    public static <T extends TypeSpec> Object getDisplayValue(SpecRegistry<T> registry, TypedPropertyBag bag) {
        String dispExpr = getDisplayValueExpression(registry, bag);
        PropertyDescriptor property = bag.getProperties().get(dispExpr);
        if (property != null) {
            return bag.getValue(property);
        }
        Evaluator evaluator = new Evaluator.Replacement();
        return evaluator.evaluate(dispExpr, bag);
    }
    
    /**
     * Produces either a property's value or a template result. Blank strings become an empty
     * Optional, a string that FastURL.isFastURL accepts is wrapped in a FastURL, and other values
     * pass through as they are.
     */
    public static Optional<Object> getImageKey(EntityRegistry registry, ElneroEntity entity) {
        Object imgKey = null;
        Optional<String> imgExprOpt = getImageExpression(registry, entity);
        if(imgExprOpt.isPresent()){
            String imgExpr = imgExprOpt.get();
            PropertyDescriptor property = entity.getProperties().get(imgExpr);
            if (property != null) {
                imgKey = entity.getValue(property);
                if (imgKey instanceof String && StringUtils.isBlank((String) imgKey)) {
                    imgKey = null;
                }
            } else {
                Evaluator evaluator = new Evaluator.Replacement();
                imgKey = evaluator.evaluate(imgExpr, entity);
            }
        }

        // This check also covers template results, which the property branch above did not filter.
        if (imgKey instanceof String) {
            if (StringUtils.isBlank((String) imgKey)) {
                imgKey = null;
            } else if (FastURL.isFastURL((String) imgKey)) {
                imgKey = new FastURL((String) imgKey);
            }
        }

        return Optional.ofNullable(imgKey);
    }
    
    /**
     * Writes through the same resolution as getValue: the type's value property, then the bag's,
     * then the first String property, or else a new temporary one.
     */
    public static <T extends TypeSpec> void setValue(SpecRegistry<T> registry, TypedPropertyBag bag, Object value) {
        PropertyDescriptor pd = getValueProperty(registry, bag, true);
        bag.setValue(pd, value);
    }

    public static <T extends TypeSpec> boolean isValueProperty(SpecRegistry<T> registry, TypedPropertyBag bag, PropertyDescriptor pd) {
        // Compares by name only, so a descriptor from another collection with the same name
        // counts. A null pd gives false.
        return namesEqual(pd, getValueProperty(registry, bag, true));
    }

    public static <T extends TypeSpec> boolean isDisplayValueProperty(
            SpecRegistry<T> registry, TypedPropertyBag bag, PropertyDescriptor pd
    ) {
        if (pd == null) {
            return false;
        }
        // True only when the display expression is exactly this property's name, so a template
        // expression never matches.
        String dispExpr = getDisplayValueExpression(registry, bag);
        String propName = pd.getName();
        return Objects.equals(propName, dispExpr);
    }
    public static boolean isImageProperty(EntityRegistry registry, ElneroEntity entity, PropertyDescriptor pd) {
        if (pd == null) {
            return false;
        }
        // False when neither the entity nor any type in its list has an image expression.
        Optional<String> imgExprOpt = getImageExpression(registry, entity);
        if(!imgExprOpt.isPresent()){
            return false;
        }
        final String imgExpr = imgExprOpt.get();
        String propName = pd.getName();

        return Objects.equals(propName, imgExpr);
    }

    public static <T extends TypeSpec> String getValueString(SpecRegistry<T> registry, TypedPropertyBag bag) {
        PropertyDescriptor pd = getValueProperty(registry, bag, true);
        String value = null;
        if (pd != null) {
            value = Converter.convertTo(bag.getValue(pd), pd.getType());
        }
        // Returns the empty string, never null, when the value or its conversion is null.
        return value != null ? value : "";
    }

    public static <T extends TypeSpec, ID extends Guid> DisplayDescriptorCollection getAggregatedProperties(SpecRegistry<T> registry, GraphPart<ID> part) {
        // Resolves the part through GraphStoreHelper to get its type name, then aggregates for
        // that name.
        return getAggregatedProperties(registry, GraphStoreHelper.getPart(part).getTypeName());
    }

    public static <T extends TypeSpec> DisplayDescriptorCollection getAggregatedProperties(SpecRegistry<T> registry, String typeName) {
        if (registry == null) {
            return null;
        }

        List<String> inheritance = getInheritanceList(registry, typeName);

        // The set keeps insertion order, so walking the list front to back makes the first
        // occurrence of an equal descriptor decide its position, and later equal ones are dropped.
        // Types missing from the registry are skipped.
        Set<DisplayDescriptor> properties = new LinkedHashSet<>();
        for (String specTypeName : inheritance) {
            TypeSpec spec = registry.get(specTypeName);
            if (spec != null) {
                properties.addAll(spec.getProperties());
            }
        }

        return new DisplayDescriptorList(properties);
    }

    public static <T extends TypeSpec, ID extends Guid> GroupDefinitions getAggregatedPropertyGroups(
            SpecRegistry<T> registry, GraphPart<ID> part
    ) {
        return getAggregatedPropertyGroups(registry, GraphStoreHelper.getPart(part).getTypeName());
    }

    public static <T extends TypeSpec> GroupDefinitions getAggregatedPropertyGroups(SpecRegistry<T> registry, String typeName) {
        if (registry == null) {
            return null;
        }
        // Copied before reversing because getInheritanceList returns an unmodifiable view of the
        // list shared through the cache.
        List<String> inheritance = new ArrayList<>(getInheritanceList(registry, typeName));

        GroupCollection topLevelGroups    = new GroupSet();
        GroupCollection topLevelSuperGroups = new GroupSet();
        // Reversed, so groups are added starting from the last type in the list. How GroupSet
        // treats equal groups decides which definition is kept.
        Collections.reverse(inheritance);
        for (String specTypeName : inheritance) {
            TypeSpec spec = registry.get(specTypeName);
            if (spec != null) {
                GroupDefinitions propertyGroups = spec.getPropertyGroups();
                for(Group group : propertyGroups.getTopLevelGroups()){
                    topLevelGroups.add(group);
                }
                for(Group group : propertyGroups.getTopLevelSuperGroups()){
                    topLevelSuperGroups.add(group);
                }
            }
        }
        return new GroupDefinitions(topLevelGroups, topLevelSuperGroups);
    }
    
    public static OverlayDescriptorSet superLoadOverlays(final EntityRegistry registry, final String typeName){
        // Unions the overlay sets of every type in the list, in list order, skipping unregistered
        // types and types without overlays.
        final OverlayDescriptorSet overlays = new OverlayDescriptorSet();
        final List<String> inheritance = getInheritanceList(registry, typeName);
        // Every spec in the list must be a ElneroEntitySpec, or the cast throws.
        inheritance.stream()
                .map(specName -> registry.get(specName))
                .filter(Objects::nonNull)
                .map(spec -> spec.getOverlaySet())
                .filter(Objects::nonNull)
                .forEach(superOverlays -> overlays.addAll(superOverlays));
        return overlays;
    }

    public static <T extends TypeSpec> List<String> getInheritanceList(SpecRegistry<T> registry, String typeName) {
        if (registry == null) {
            return null;
        }

        // A new adapter is built on every call, but it is only used on a cache miss. The returned
        // list is an unmodifiable view, or null for a null registry.
        MultiInheritanceAdapter mia = new MultiInheritanceAdapter<>(new RegistryInheritanceProvider(registry));
        List<String> inheritance = getInheritanceList(registry, typeName, mia);
        return Collections.unmodifiableList(inheritance);
    }

    public static <T extends TypeSpec> List<String> getInheritedList(SpecRegistry<T> registry, String typeName) {
        if (registry == null) {
            return null;
        }

        MultiInheritanceAdapter mia = new MultiInheritanceAdapter<>(new RegistryInheritanceProvider(registry));
        // Collects every registered type whose list contains typeName, grouped by list length in a
        // sorted map. If types X, Y and Z have lists of size 1, 3 and 3 that all contain typeName,
        // the map holds 1:[X], 3:[Y,Z]. This flattens to [X,Y,Z] and reverses to [Z,Y,X].
        Map<Integer, List<String>> typesMap = new TreeMap<>();
        for (TypeSpec typeSpec : registry.getAll()) {
            String typeSpecName = typeSpec.getTypeName();
            List<String> inheritance = getInheritanceList(registry, typeSpecName, mia);
            if (inheritance.contains(typeName)) {
                int depth = inheritance.size();
                List<String> inheritedTypes = typesMap.get(depth);
                if (inheritedTypes == null) {
                    inheritedTypes = new ArrayList<>();
                    typesMap.put(depth, inheritedTypes);
                }
                inheritedTypes.add(typeSpecName);
            }
        }
        List<String> sortedInheritedTypes = new ArrayList<>();

        for (Map.Entry entry : typesMap.entrySet()) {
            List<String> types = (List<String>) entry.getValue();
            sortedInheritedTypes.addAll(types);
        }

        // Reversal puts the longest lists first and also flips the registry order of types with
        // equal length.
        Collections.reverse(sortedInheritedTypes);

        return sortedInheritedTypes;
    }
    
    public static EntityConverter getConverter(EntityRegistry registry, ElneroEntity entity, String text, PropertyDescriptor valuePd){
        if (registry == null) {
            return null;
        }
        List<String> inherited = InheritanceHelper.getInheritanceList(registry, entity.getTypeName());
        // Keeps the accepting converter with the lowest priority number. Only a strictly lower
        // value replaces the current pick, so ties go to the earlier type: with priorities 5, 2, 2
        // along the list, the second spec's converter wins.
        EntityConverter converter = null;
        for (String specName : inherited) {
            ElneroEntitySpec spec = registry.get(specName);
            if (spec != null) {
                EntityConverter c = spec.getConverter();
                if (c != null && c.canConvertFrom(text, valuePd) && (converter == null || c.getPriority() < converter.getPriority())) {
                    converter = c;
                }
            }
        }
        return converter;
    }
    
    public static <T extends TypeSpec> Collection<SpecActionDescriptor> getAggregatedActions(SpecRegistry<T> registry, String typeName) {
        if (registry == null) {
            return null;
        }

        List<String> inheritance = getInheritanceList(registry, typeName);

        // The first type in the list that defines an action name wins, and later actions with that
        // name are ignored. Only ElneroPartSpec specs contribute. The result is the HashMap's
        // value view, so its order is not the list order.
        Map<String, SpecActionDescriptor> actions = new HashMap<>();
        for (String specTypeName : inheritance) {
            TypeSpec spec = registry.get(specTypeName);
            if(spec instanceof ElneroPartSpec){
                ElneroPartSpec partSpec = (ElneroPartSpec) spec;
                List<SpecActionDescriptor> specActions = partSpec.getActions();
                if(specActions != null){
                    for(SpecActionDescriptor specAction : specActions){
                        if(!actions.containsKey(specAction.getName())){
                            actions.put(specAction.getName(), specAction);
                        }
                    }
                }
            }
        }

        return actions.values();
    }
    
    private static PropertyDescriptor getFirstStringProperty(PropertyDescriptorCollection pdc) {
        // Returns the first descriptor, in the collection's iteration order, whose declared type
        // is exactly String.class.
        for (PropertyDescriptor pd : pdc) {
            if (String.class.equals(pd.getType())) {
                return pd;
            }
        }
        return null;
    }

    public static <T extends TypeSpec> PropertyDescriptor getValueProperty(
            SpecRegistry<T> registry, String typeName
    ) {
        if (registry == null){
            return null;
        }
        
        // The memo holds only the most recent hit across all types. Misses are not memoized, so a
        // type without a value property repeats the walk on every call.
        PropertyDescriptor valuePd = InheritanceCache.getValueProperty(registry, typeName);
        if (valuePd == null) {
            List<String> inheritance = getInheritanceList(registry, typeName);
            // Use the value property of the first inherited type that defines one.
            for (String inheritedSpecName : inheritance) {
                TypeSpec spec = registry.get(inheritedSpecName);
                if (spec instanceof ToolboxItemSpec) {
                    ToolboxItemSpec itemSpec = (ToolboxItemSpec) spec;
                    valuePd = itemSpec.getValueProperty();
                    if (valuePd != null) {
                        InheritanceCache.setValueProperty(registry, typeName, valuePd);
                        return valuePd;
                    }
                }
            }
        }
        return valuePd;
    }

    public static <T extends TypeSpec> Optional<String> getDisplayValueExpression(
            final SpecRegistry<T> registry, final String typeName
    ) {
        if (registry == null){
            return null;
        }
        
        final List<String> inheritance = getInheritanceList(registry, typeName);
        // Takes the first non-blank display expression among ToolboxItemSpec types in the list,
        // skipping unregistered types and other spec kinds.
        return inheritance.stream()
                .<T>map(inheritedSpecName -> registry.<T>get(inheritedSpecName))
                .filter(Objects::nonNull)
                .filter(spec -> spec instanceof ToolboxItemSpec)
                .map(spec -> (ToolboxItemSpec) spec)
                .map(ToolboxItemSpec::getDisplayValueExpression)
                .filter(StringUtils::isNotBlank)
                .findFirst();
    }

    public static Optional<String> getImageExpression(EntityRegistry registry, String typeName){
        if (registry == null){
            return null;
        }
        
        final List<String> inheritance = getInheritanceList(registry, typeName);
        // Every spec in the list must be a ElneroEntitySpec, or the cast throws.
        return inheritance.stream()
                .<ElneroEntitySpec>map(inheritedSpecName -> registry.get(inheritedSpecName))
                .filter(Objects::nonNull)
                .map(ElneroEntitySpec::getImageExpression)
                .filter(Optional::isPresent)
                .map(Optional::get)
                .findFirst();
    }
    
    /**
     * Adds a String property named from "properties.temp", made unique against the bag's current
     * names. It is registered as the bag's value property, which getValueProperty consults before
     * creating another.
     */
    private static PropertyDescriptor createValueProperty(TypedPropertyBag bag) {
        String propName = getUniquePropertyName(bag.getProperties(), "properties.temp");
        DisplayDescriptor dd = new DisplayDescriptor(String.class, propName, "Temp");
        bag.addProperty(dd);
        bag.setValueProperty(dd);
        return dd;
    }

    private static String getUniquePropertyName(PropertyDescriptorCollection pdc, String proposedName) {
        // Gathers the bag's current property names so StringUtilities.createUniqueString can
        // derive a name from the proposal that is not already taken.
        List<String> propNames = new ArrayList<>(pdc.size());
        for (PropertyDescriptor pd : pdc) {
            propNames.add(pd.getName());
        }
        return StringUtilities.createUniqueString(propNames, proposedName);
    }

    private static boolean namesEqual(PropertyDescriptor pd1, PropertyDescriptor pd2) {
        // False when either descriptor is null, including when both are.
        if (pd1 != null && pd2 != null) {
            return pd1.getName().equals(pd2.getName());
        }
        return false;
    }

    private static <T extends TypeSpec> List<String> getInheritanceList(
            SpecRegistry<T> registry, String typeName, MultiInheritanceAdapter<String> mia) {
        
        // Cache first. On a miss the adapter computes the list and it is stored, except that null
        // or empty results are not stored and so are recomputed each time. A hit is the cached
        // instance itself, so callers in this class must not modify it.
        List<String> inheritance = InheritanceCache.getInheritanceList(registry, typeName);
        if (inheritance == null) {
            inheritance = mia.getTopologicalInheritanceList(typeName);
            InheritanceCache.setInheritanceList(registry, typeName, inheritance);
        }
        return inheritance;
    }
}
