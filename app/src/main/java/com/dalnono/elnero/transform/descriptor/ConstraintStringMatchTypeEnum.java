package com.dalnono.elnero.transform.descriptor;

/**
 * Used by StringMatchConstraint, which treats a null match type as EQUALS.
 */
public enum ConstraintStringMatchTypeEnum {
    EQUALS, CONTAINS, STARTS_WITH, ENDS_WITH
}
