/*
 * Maps fixed lists of type names to type descriptors, and filters an entity's display properties
 * by type name. Two static name lists drive everything: one holds plain value types and one holds
 * image-like types. Each getter passes one of these lists either to the registry lookup or to the
 * property filter. The display-value query delegates to the value-type filter, so both return the
 * same properties.
 */
package com.dalnono.elnero.entity.manager.forms;

import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.DisplayDescriptorCollection;
import com.dalnono.elnero.typing.TypeDescriptor;
import com.dalnono.elnero.typing.TypeRegistry;
import com.dalnono.elnero.typing.descriptor.TypeSpec;

import java.util.ArrayList;
import java.util.Arrays;

public class PropertyTypes
{
    /**
     * Type names whose properties count as plain values; their order here sets the order of the
     * descriptors that valueTypes() returns.
     */
    private static String[] _valueTypes = new String[]
        {
             "string",
             "date",
             "int",
             "double"
        };
    
    /**
     * Names for image-capable properties; "string" is in both lists, so a string property passes
     * both filters.
     */
    private static String[] _imageTypes = new String[]
        {
             "image",
             "url",
             "string"
        };
    
    private PropertyTypes()
    {
    }
    
    public static TypeDescriptor[] valueTypes()
    {
        return getTypes(_valueTypes);
    }
    
    /**
     * Looks up each name in the default registry in list order, giving one entry per name, e.g.
     * four for the value list.
     */
    private static TypeDescriptor[] getTypes(String[] validTypes)
    {
        TypeRegistry typeRegistry = TypeRegistry.getDefault();
        ArrayList<TypeDescriptor> entity = new ArrayList<TypeDescriptor>();
        for (String valueType : validTypes)
        {
            entity.add(typeRegistry.getType(valueType));
        }
        return entity.toArray(new TypeDescriptor[entity.size()]);
    }

    public static TypeDescriptor[] allTypes()
    {
        return new TypeDescriptor[0];
    }

    public static DisplayDescriptor[] getValueProperties(TypeSpec entity)
    {
        return getPropertiesOfType(entity.getProperties(), _valueTypes);
    }

    public static DisplayDescriptor[] getImageProperties(TypeSpec entity)
    {
        return getPropertiesOfType(entity.getProperties(), _imageTypes);
    }


    public static DisplayDescriptor[] getDisplayValueProperties(TypeSpec entity)
    {
        return getValueProperties(entity);
    }

    private static DisplayDescriptor[] getPropertiesOfType(DisplayDescriptorCollection properties, String[] validTypes)
    {
        // Sorts a copy because binarySearch needs sorted input, and sorting in place would reorder
        // the shared static list; e.g. image, url, string becomes image, string, url.
        String[] types = Arrays.copyOf(validTypes, validTypes.length);
        Arrays.sort(types);
        
        ArrayList<DisplayDescriptor> valueProperties = new ArrayList<DisplayDescriptor>();
        for (DisplayDescriptor valueProperty : properties)
        {
            // A property is kept when its type name is in the list; matching is exact and
            // case-sensitive, and kept properties stay in collection order.
            if(Arrays.binarySearch(types, valueProperty.getTypeDescriptor().getTypeName()) >= 0)
                valueProperties.add(valueProperty);
        }
        return valueProperties.toArray(new DisplayDescriptor[valueProperties.size()]);
    }
}
