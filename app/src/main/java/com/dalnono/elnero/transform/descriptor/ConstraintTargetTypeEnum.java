package com.dalnono.elnero.transform.descriptor;

/**
 * What of an entity a string match looks at.
 */
public enum ConstraintTargetTypeEnum {
    /**
     * Only ENTITY_VALUE tests the value. Any other target, null included, tests the type name.
     */
    ENTITY_TYPE, ENTITY_VALUE
}
