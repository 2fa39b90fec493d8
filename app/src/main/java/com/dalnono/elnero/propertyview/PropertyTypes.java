/*
 * Static helpers that map fixed lists of type names to registry TypeDescriptors and filter an
 * entity's properties by those lists. valueTypes resolves the names in list order. The property
 * filters check each property's registered type name against a sorted copy of a list.
 */
package com.dalnono.elnero.propertyview;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.PropertyDescriptorCollection;
import com.dalnono.elnero.typing.TypeDescriptor;
import com.dalnono.elnero.typing.TypeRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public class PropertyTypes {
    /**
     * "string" appears in both lists, so a string property is offered both as a value source and
     * as an image source.
     */
    private static String[] _valueTypes = new String[]{"string", "date", "int", "double"};
    private static String[] _imageTypes = new String[]{"image", "url", "string"};
    
    /**
     * The private constructor allows static use only.
     */
    private PropertyTypes() {
    }
    
    public static TypeDescriptor[] valueTypes() {
        return getTypes(_valueTypes);
    }    
    
    private static TypeDescriptor[] getTypes(String[] names) {
        TypeRegistry reg = TypeRegistry.getDefault();
        ArrayList<TypeDescriptor> filtered = new ArrayList<TypeDescriptor>();
        for (String name : names)
        {
            filtered.add(reg.getType(name));
        }
        
        return filtered.toArray(new TypeDescriptor[filtered.size()]);
    }
    
    public static TypeDescriptor[] allTypes() {
        return TypeRegistry.getDefault().getTypes();
    }
    
    public static PropertyDescriptor[] getValueProperties(ElneroEntity entity) {
        return getPropertiesOfType(entity.getProperties(), _valueTypes);
    }
    
    public static PropertyDescriptor[] getImageProperties(ElneroEntity entity){
        return getPropertiesOfType(entity.getProperties(), _imageTypes);
    }
    
    /**
     * Gives the same result as getValueProperties, as a separate array from a separate call.
     */
    public static PropertyDescriptor[] getDisplayValueProperties(ElneroEntity entity) {
        return getValueProperties(entity);
    }
    
    private static PropertyDescriptor[] getPropertiesOfType(PropertyDescriptorCollection props, String[] types) {
        // sort a copy so the binary search works without reordering the caller's array
        types = Arrays.copyOf(types, types.length);
        Arrays.sort(types);
        
        ArrayList<PropertyDescriptor> filtered = new ArrayList<PropertyDescriptor>();
        Iterator<PropertyDescriptor> it = props.iterator();
        while (it.hasNext()) {
            PropertyDescriptor pd = it.next();
            // Each property's type is looked up again in the registry to get its type name; a type
            // the registry lacks matches none.
            TypeDescriptor type = TypeRegistry.getDefault().getType(pd.getType());
            // Example: the image list sorts to image, string, url. A property whose type name is
            // "url" gives index 2 and is kept, while "int" gives a negative index and is dropped.
            int typeIndex = type == null ? -1 : Arrays.binarySearch(types, type.getTypeName());
            if (typeIndex >= 0) {
                filtered.add(pd);
            }
        }
        
        // Kept properties stay in the collection's iteration order.
        return filtered.toArray(new PropertyDescriptor[filtered.size()]);
    }
}
