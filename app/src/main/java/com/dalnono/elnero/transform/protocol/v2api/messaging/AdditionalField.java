/*
 * Models one named field of an entity as an XML Field element, with Name, DisplayName and
 * MatchingRule as attributes and the value as element text. Identity is the name alone: hashCode,
 * toString and equals all use getName, and equals also accepts a DisplayInfo with the same name.
 */
package com.dalnono.elnero.transform.protocol.v2api.messaging;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * strict = false lets Simple XML skip unknown attributes and child elements when reading instead
 * of failing.
 */
@Root(name = "Field", strict = false)
public class AdditionalField {

    private String _name;
    private String _displayName;
    private String _value;
    private String _matchingRule;

    /**
     * The no-argument form starts name, display name and value as empty strings so hashCode and
     * equals can call getName before attributes are read, while the matching rule stays null.
     */
    public AdditionalField() {
        _name = "";
        _displayName = "";
        _value = "";
        _matchingRule = null;
    }

    public AdditionalField(String name,
            String value) {
        // Uses the name as the display name too, e.g. ("url", "x") gives Name and DisplayName both
        // "url" and value "x".
        this(name, name, value);
    }

    public AdditionalField(String name,
            String displayName,
            String value) {
        this(name, displayName, value, null);
    }

    public AdditionalField(String name,
            String displayName,
            String value,
            String matchingRule) {
        _name = name;
        _value = value;
        _displayName = displayName;
        _matchingRule = matchingRule;
    }

    @Attribute(name = "Name")
    public String getName() {
        return _name;
    }

    @Attribute(name = "Name")
    public void setName(String name) {
        _name = name;
    }

    @Attribute(name = "DisplayName", required = false)
    public String getDisplayName() {
        return _displayName;
    }

    @Attribute(name = "DisplayName", required = false)
    public void setDisplayName(String name) {
        _displayName = name;
    }

    @Attribute(name = "MatchingRule", required = false)
    public String getMatchingRule() {
        return _matchingRule;
    }

    @Attribute(name = "MatchingRule", required = false)
    public void setMatchingRule(String rule) {
        _matchingRule = rule;
    }

    @Text(required = false)
    public String getValue() {
        return _value;
    }

    @Text(required = false)
    public void setValue(String value) {
        _value = value;
    }

    @Override
    public int hashCode() {
        return getName().hashCode();
    }

    @Override
    public String toString() {
        return getName();
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof AdditionalField) {
            return ((AdditionalField) o).getName().equals(getName());
        } else if (o instanceof DisplayInfo) {
            return equals((DisplayInfo) o);
        } else {
            return false;
        }
    }

    public boolean equals(DisplayInfo o) {
        return o.getName().equals(getName());
    }
}
