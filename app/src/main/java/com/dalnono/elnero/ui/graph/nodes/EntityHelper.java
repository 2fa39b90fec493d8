/*
 * Works out which property of an entity serves as its value, display value and image, and then
 * reads or writes the entity's values through those properties. Whatever the entity itself
 * declares wins, and the spec is used only when the entity declares nothing and a spec is given,
 * so spec may be null but entity may not. The display lookup falls back to the value lookup as its
 * last step. The is-checks compare a given property against these results by name.
 */
package com.dalnono.elnero.ui.graph.nodes;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.typing.PropertyDescriptor;

public class EntityHelper
{
    private EntityHelper()
    {
    }

    public static PropertyDescriptor getValueProperty(ElneroEntity entity, ElneroEntitySpec spec)
    {
        // The entity's own value property takes priority; the spec is only asked when the entity
        // has none.
        PropertyDescriptor prop = entity.getValueProperty();
        if(prop ==null && spec != null)
        {
            prop = spec.getValueProperty();
        }
        return prop;
    }

    public static PropertyDescriptor getDisplayValueProperty(ElneroEntity entity, ElneroEntitySpec spec)
    {
        // The entity's display expression is used as a key into its own property map, so an absent
        // expression or an unknown key both give null here.
        PropertyDescriptor prop = entity.getDisplayValueExpression().map(entity.getProperties()::get).orElse(null);
        if (prop == null && spec != null)
        {
            prop = spec.getProperties().get(spec.getDisplayValueExpression());
        }
        // With no display property found, the value property is shown instead, so an entity with
        // only a value still displays something.
        if(prop == null)
        {
            prop = getValueProperty(entity, spec);
        }
        return prop;
    }

    public static PropertyDescriptor getImageProperty(ElneroEntity entity, ElneroEntitySpec spec)
    {
        PropertyDescriptor prop = entity.getImageExpression().map(entity.getProperties()::get).orElse(null);
        if (prop == null && spec != null)
        {
            // Unlike the display property, the image has no fallback to the value property and
            // stays null if neither source names one.
            prop = spec.getImageExpression().map(spec.getProperties()::get).orElse(null);
        }
        return prop;
    }

    public static boolean isImageProperty(PropertyDescriptor prop, ElneroEntity entity, ElneroEntitySpec spec)
    {
        // Matching by name lets a descriptor taken from the spec equal the entity's descriptor of
        // the same name.
        return namesEqual(prop, getImageProperty(entity, spec));
    }
    public static boolean isValueProperty(PropertyDescriptor prop, ElneroEntity entity, ElneroEntitySpec spec)
    {
        return namesEqual(prop, getValueProperty(entity, spec));
    }
    public static  boolean isDisplayValueProperty(PropertyDescriptor prop, ElneroEntity entity, ElneroEntitySpec spec)
    {
        return namesEqual(prop, getDisplayValueProperty(entity, spec));
    }

    public static Object getValue(ElneroEntity entity, ElneroEntitySpec spec)
    {
        PropertyDescriptor valueProperty = getValueProperty(entity, spec);
        if(valueProperty == null)
        {
            return null;
        }
        
        return entity.getValue(valueProperty);
    }
    public static void setValue(ElneroEntity entity, ElneroEntitySpec spec, Object value)
    {
        PropertyDescriptor valueProperty = getValueProperty(entity, spec);
        // With no resolvable value property, the write is silently dropped.
        if(valueProperty != null)
        {
            entity.setValue(valueProperty, value);
        }
    }

    public static Object getDisplayValue(ElneroEntity entity, ElneroEntitySpec spec)
    {
        PropertyDescriptor displayProperty = getDisplayValueProperty(entity, spec);
        if (displayProperty == null)
        {
            return null;
        }

        return entity.getValue(displayProperty);
    }

    public static String getDisplayString(ElneroEntity entity, ElneroEntitySpec spec)
    {
        Object value = getDisplayValue(entity, spec);
        if (value == null)
        {
            // A missing display property and a null value both give an empty string rather than
            // "null".
            return "";
        }

        return value.toString();
    }

    public Object getImage(ElneroEntity entity, ElneroEntitySpec spec)
    {
        PropertyDescriptor imageProperty = getImageProperty(entity, spec);
        if(imageProperty == null)
        {
            return null;
        }
        
        return entity.getValue(imageProperty);
    }

    private static boolean namesEqual(PropertyDescriptor prop1, PropertyDescriptor prop2)
    {
        // A null on either side never counts as a match, even when both are null.
        if(prop1 == null || prop2 == null)
        {
            return false;
        }
        else
        {
            return prop1.getName().equals(prop2.getName());
        }
    }
}
