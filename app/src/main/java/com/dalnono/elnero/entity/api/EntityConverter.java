/*
 * Declares a pluggable converter between arbitrary values and ElneroEntity instances in both
 * directions, each direction with its own capability check against a property descriptor, plus a
 * priority and string-configured initialisation.
 */
package com.dalnono.elnero.entity.api;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.typing.PropertyDescriptor;

public interface EntityConverter {
    boolean canConvertFrom(Object value, PropertyDescriptor descriptor);
    ElneroEntity convertFrom(Object value, ElneroEntity entity, PropertyDescriptor descriptor, boolean limitPropagation);
    
    boolean canConvertTo(Class<?> type, PropertyDescriptor descriptor);
    Object convertTo(Class<?> type, ElneroEntity entity, PropertyDescriptor descriptor);
    
    int getPriority();
    void init(String parameters);
}
