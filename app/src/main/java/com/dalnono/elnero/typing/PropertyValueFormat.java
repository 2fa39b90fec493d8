package com.dalnono.elnero.typing;

/**
 * STRING is the default whenever input is absent or not recognised.
 */
public enum PropertyValueFormat {
    STRING,
    JSON;

    public static PropertyValueFormat getDefault() {
        return PropertyValueFormat.STRING;
    }

    /**
     * @param o propertyValueFormat is expected to be either String or null (always returns default in case of null)
     * @return PropertyValueFormat default for null otherwise parsed value if legal otherwise default
     */
    public static PropertyValueFormat parse(Object o) {
        if (o instanceof String) {
            return parse((String) o);
        }
        return getDefault();
    }

    public static PropertyValueFormat parse(String propertyValueFormat) {
        try {
            // valueOf throws on a null name as well as unknown or wrongly cased names; both fall
            // back to the default.
            PropertyValueFormat f = PropertyValueFormat.valueOf(propertyValueFormat);
            return f == null ? getDefault() : f;
        } catch (IllegalArgumentException ex) {
            return getDefault();
        }
    }
}
