/*
 * Holds one badge of a seed. Simple XML fills it from hub XML and Gson from JSON, using the paired
 * annotations on each field. Location and Value are required in XML, while the two colours may be
 * absent and then stay null.
 */
package com.dalnono.elnero.seeds.api;

import com.google.gson.annotations.SerializedName;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * Badge for a Seed.
 */
@Root(name = "Badge", strict = false)
public class HubSeedBadge {
    @Attribute(name = "Location")
    @SerializedName("Location")
    private String _location;

    @Attribute(name = "FgColor", required = false)
    @SerializedName("FgColor")
    private String _fgColor;

    @Attribute(name = "BgColor", required = false)
    @SerializedName("BgColor")
    private String _bgColor;

    /**
     * The badge value is the text content of the Badge element, not an attribute.
     */
    @Text(required = true)
    @SerializedName("Value")
    private String _value;


    public String getLocation() {
        return _location;
    }

    public String getFgColor() {
        return _fgColor;
    }

    public String getBgColor() {
        return _bgColor;
    }

    public String getValue() {
        return _value;
    }

    public void setBgColor(String value) {
        this._bgColor = value;
    }

    public void setFgColor(String value) {
        this._fgColor = value;
    }

    public void setLocation(String value) {
        this._location = value;
    }

    public void setValue(String value) {
        this._value = value;
    }
}
