/*
 * Static helpers that turn fixed lists of type names into type descriptors, and that pick the
 * properties of a spec whose type is in one of those lists. A property counts as a value property
 * when its type is string, date, int or double. It counts as an image property when its type is
 * image, url, string or attachments. Because "string" is in both lists, a string property
 * qualifies as both.
 */
package com.dalnono.elnero.entity.manager.forms;

import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.DisplayDescriptorCollection;
import com.dalnono.elnero.typing.TypeDescriptor;
import com.dalnono.elnero.typing.TypeRegistry;
import com.dalnono.elnero.typing.descriptor.TypeSpec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class PropertyTypes {
    /**
     * Order matters here, because valueTypes returns descriptors in this order.
     */
    private static String[] _valueTypes = new String[]{
        "string",
        "date",
        "int",
        "double",
    };

    private static String[] _imageTypes = new String[]{
        "image",
        "url",
        "string",
        "attachments",
    };


    private PropertyTypes() {
    }

    public static TypeDescriptor[] valueTypes() {
        return getTypes(_valueTypes);
    }

    /**
     * Resolves each name through the default type registry and keeps the order of the input names.
     */
    private static TypeDescriptor[] getTypes(String[] typeNames) {
        TypeRegistry r = TypeRegistry.getDefault();
        List<TypeDescriptor> types = new ArrayList<TypeDescriptor>();
        for (String typeName : typeNames) {
            types.add(r.getType(typeName));
        }
        return types.toArray(new TypeDescriptor[types.size()]);
    }

    public static TypeDescriptor[] allTypes() {
        return new TypeDescriptor[]{};
    }

    public static DisplayDescriptor[] getValueProperties(TypeSpec entitySpec) {
        return getPropertiesOfType(entitySpec.getProperties(), _valueTypes);
    }

    public static DisplayDescriptor[] getImageProperties(TypeSpec entitySpec) {
        return getPropertiesOfType(entitySpec.getProperties(), _imageTypes);
    }

    public static DisplayDescriptor[] getDisplayValueProperties(TypeSpec entitySpec) {
        return getValueProperties(entitySpec);
    }

    /**
     * binarySearch needs sorted input, so a sorted copy is searched and the static arrays keep
     * their order. For example, properties typed date, image and bool give [date] against the
     * value list. Results follow the iteration order of the collection.
     */
    private static DisplayDescriptor[] getPropertiesOfType(DisplayDescriptorCollection properties, String[] acceptedTypes) {
        String[] sortedTypes = Arrays.copyOf(acceptedTypes, acceptedTypes.length);
        Arrays.sort(sortedTypes);
        ArrayList<DisplayDescriptor> dispProps = new ArrayList<DisplayDescriptor>();
        for (Iterator iterator = properties.iterator(); iterator.hasNext();) {
            DisplayDescriptor displayDescriptor = (DisplayDescriptor) iterator.next();
            if(Arrays.binarySearch(sortedTypes, displayDescriptor.getTypeDescriptor().getTypeName()) >= 0) {
                dispProps.add(displayDescriptor);
            }
        }
        return dispProps.toArray(new DisplayDescriptor[dispProps.size()]);
    }
}
