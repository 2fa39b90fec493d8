package com.dalnono.elnero.transform.descriptor;

public enum LogicalOperation {
    /**
     * Groups treat any value other than OR as AND. String matches are always built with AND.
     */
    AND, OR
}
