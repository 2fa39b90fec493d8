// Stand-in for the transform server API library (v3 JSON protocol): a typed property of an entity or link.
package com.elnero.tx3.java.api.execution;

public class Property {

    /** Dates travel as strings; the others as the JSON value. Arrays as JSON arrays. */
    public enum PropertyType {
        STRING, INT, DOUBLE, BOOLEAN, DATE, DATE_TIME, DATE_RANGE, TIME_SPAN
    }

    private Object value;
    private String name;
    private String displayName;
    private PropertyType type;

    private Property() {
    }

    public Property(Object value, String name, String displayName, PropertyType type) {
        this.value = value;
        this.name = name;
        this.displayName = displayName;
        this.type = type;
    }

    public Object getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public PropertyType getType() {
        return type;
    }
}
