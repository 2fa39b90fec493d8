/*
 * Gives lazy, synchronized access to one EntityPropTypeMapping found in the global Lookup, which
 * turns an entity type name plus enum, redaction and sample-value hints into a property type name
 * string.
 */
package com.dalnono.elnero.entity.api;

import org.openide.util.Lookup;

public abstract class EntityPropTypeMapping {
    private static EntityPropTypeMapping _instance;
    
    /**
     * The first successful lookup is cached; while none is registered, every call throws
     * IllegalStateException and the next call retries the lookup.
     */
    public static synchronized EntityPropTypeMapping getDefault() {
        if (_instance == null) {
            _instance = Lookup.getDefault().lookup(EntityPropTypeMapping.class);
            
            if (_instance == null) {
                throw new IllegalStateException("Entity Property Type Mapping instance not found.");
            }
        }
        
        return _instance;
    }
    
    public abstract String getV2PropTypeName(String v2EntityTypeName, boolean isStringEnum, boolean isRedaction, Object... sampleVals);
}
