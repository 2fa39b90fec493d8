package com.dalnono.elnero.automation.actions;

/**
 * Filters entities by their main value, with the same equalTo, like, matches and numeric bounds
 * as the property filter; the script value is the text to compare with.
 */
class ValueFilter extends PropertyFilter {
    @Override
    public String getSimpleName() {
        return "value";
    }

    @Override
    protected String getPropertyName() {
        // No property name, so the filter reads the entity's main value instead of a named
        // property.
        return null;
    }

    @Override
    protected Object getEqualTo() {
        // equalTo may come from the script value or from an equalTo property, and is null when
        // neither is given.
        return getValueOrProperty("equalTo", null);
    }
}
