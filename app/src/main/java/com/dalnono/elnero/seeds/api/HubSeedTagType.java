/*
 * Holds one hub tag type, read by Simple from a TagType XML element or by Gson from JSON, pairing
 * a required ID with its value, which callers set through the two-argument constructor and read
 * back through the getters.
 */
package com.dalnono.elnero.seeds.api;

import com.google.gson.annotations.SerializedName;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * Hub Tag types.
 */
@Root(name = "TagType", strict = false)
public class HubSeedTagType {
    /**
     * Required attribute; the text content is the tag type's display value.
     */
    @Attribute(name = "ID")
    @SerializedName("ID")
    private String _id;

    /**
     * The text is required, so a TagType element with no text fails to parse; in JSON the same
     * value comes from the Value key.
     */
    @Text(required = true)
    @SerializedName("Value")
    private String _value;

    public HubSeedTagType() {
    }

    public HubSeedTagType(String id, String value) {
        _id = id;
        _value = value;
    }

    public String getId() {
        return _id;
    }

    public String getValue() {
        return _value;
    }
}
