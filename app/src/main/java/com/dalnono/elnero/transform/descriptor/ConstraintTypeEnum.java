package com.dalnono.elnero.transform.descriptor;

public enum ConstraintTypeEnum {
    /**
     * Groups always report GROUP_CONSTRAINT. String matches report whatever type was given to
     * their constructor.
     */
    GROUP_CONSTRAINT, STRING_MATCH_CONSTRAINT
}
