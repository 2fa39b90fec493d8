package com.dalnono.elnero.entity.api;

import com.dalnono.elnero.core.ElneroEntity;

/**
 * Converts entities to and from other objects; each convertTo or convertFrom call has a matching
 * can-check, and init receives an entity id.
 */
public interface EntityConverter {
    void init(String enitityId);
    boolean canConvertTo(Class c);
    Object convertTo(Class c, ElneroEntity entity);
    
    boolean canConvertFrom(Object o);
    ElneroEntity convertFrom(Object o, ElneroEntity toFill);
}
