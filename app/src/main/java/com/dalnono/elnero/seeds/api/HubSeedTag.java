package com.dalnono.elnero.seeds.api;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * Tag of a Seed: a tag type ID and the tag value. Equal when type and value are equal, which the
 * hub filters rely on.
 */
@Root(name = "Tag", strict = false)
public class HubSeedTag {
    /**
     * Required attribute: Simple XML fails the read when Type is missing.
     */
    @Attribute(name = "Type")
    @SerializedName("Type")
    private final String _type;

    @Text(required = true)
    @SerializedName("Value")
    private final String _value;

    /**
     * The parameters carry the same annotations as the fields, so Simple XML can build the tag
     * through this constructor and fill the final fields.
     */
    public HubSeedTag(@Attribute(name = "Type") String type, @Text(required = true) String value) {
        _type = type;
        _value = value;
    }

    public String getType() {
        return _type;
    }

    public String getValue() {
        return _value;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof HubSeedTag)) {
            return false;
        }
        HubSeedTag other = (HubSeedTag) obj;
        // Objects.equals makes a null type or value equal only to null.
        return Objects.equals(_type, other._type) && Objects.equals(_value, other._value);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so tags work as set and map keys.
        return Objects.hash(_type, _value);
    }
}
