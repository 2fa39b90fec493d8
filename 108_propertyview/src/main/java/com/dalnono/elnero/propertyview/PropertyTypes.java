/*
 * Maps entity properties onto two fixed groups of registry type names, value types and image
 * types, and reports which types or property descriptors belong to each group. Names are resolved
 * through the default TypeRegistry on every call, so results follow the registry's current
 * contents. Property filtering compares the registry's name for each descriptor's type against a
 * sorted copy of the group's names.
 */
package com.dalnono.elnero.propertyview;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.PropertyDescriptorCollection;
import com.dalnono.elnero.typing.TypeDescriptor;
import com.dalnono.elnero.typing.TypeRegistry;

import java.util.ArrayList;
import java.util.Arrays;

public class PropertyTypes {
    private static final String[] _valueTypes = new String[] {
        "string", "date", "int", "double", "url"
    };

    /**
     * Shares "url" and "string" with the value group, so a property of either type is returned by
     * both getValueProperties and getImageProperties.
     */
    private static final String[] _imageTypes = new String[] {
        "image", "url", "string", "attachments"
    };

    private PropertyTypes() {
    }

    public static TypeDescriptor[] valueTypes() {
        return getTypes(_valueTypes);
    }

    private static TypeDescriptor[] getTypes(String[] names) {
        TypeRegistry registry = TypeRegistry.getDefault();
        ArrayList<TypeDescriptor> list = new ArrayList<TypeDescriptor>();
        for (String name : names) {
            TypeDescriptor type = registry.getType(name);
            list.add(type);
        }
        TypeDescriptor[] types = list.toArray(new TypeDescriptor[list.size()]);
        return types;
    }

    public static TypeDescriptor[] allTypes() {
        return TypeRegistry.getDefault().getTypes();
    }

    public static PropertyDescriptor[] getValueProperties(ElneroEntity entity) {
        return getPropertiesOfType(entity.getProperties(), _valueTypes);
    }

    public static PropertyDescriptor[] getImageProperties(ElneroEntity entity) {
        return getPropertiesOfType(entity.getProperties(), _imageTypes);
    }

    public static PropertyDescriptor[] getDisplayValueProperties(ElneroEntity entity) {
        return getValueProperties(entity);
    }

    private static PropertyDescriptor[] getPropertiesOfType(PropertyDescriptorCollection descriptors, String[] types) {
        // Sorted copy so that binarySearch can be used
        String[] sorted = Arrays.copyOf(types, types.length);
        Arrays.sort(sorted);

        ArrayList<PropertyDescriptor> list = new ArrayList<PropertyDescriptor>();
        for (PropertyDescriptor descriptor : descriptors) {
            TypeDescriptor type = TypeRegistry.getDefault().getType(descriptor.getType());
            // A descriptor whose type the registry cannot resolve is skipped. Example with the
            // image group: sorted is {attachments, image, string, url}, so a url property yields
            // index 3 and is kept, while a date property yields -2 and is dropped.
            int i = type == null ? -1 : Arrays.binarySearch(sorted, type.getTypeName());
            if (i >= 0) {
                list.add(descriptor);
            }
        }
        return list.toArray(new PropertyDescriptor[list.size()]);
    }
}
