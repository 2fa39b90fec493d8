/*
 * Keeps entities whose type name exactly equals the configured "type" value; when no type is
 * configured, every entity matches.
 */
package com.dalnono.elnero.automation.actions;

import com.dalnono.elnero.core.ElneroEntity;

class TypeFilter extends FilterSupport {
    public TypeFilter() {
        super("type");
    }

    @Override
    protected boolean matches(ElneroEntity entity) {
        String expectedType = (String) this.getValueOrProperty("type");
        if (expectedType == null) {
            return true;
        } else {
            String actualType = entity.getTypeName();
            return expectedType.equals(actualType);
        }
    }
}
