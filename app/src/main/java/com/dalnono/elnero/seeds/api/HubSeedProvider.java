/*
 * Holds a seed provider's name, website, email and phone, read from a Provider XML element by
 * Simple XML or from JSON by Gson, with each field mapped to the same element or key name. Because
 * the root is not strict, extra XML elements are ignored. The setters store values unchanged, so
 * any surrounding whitespace stays in the fields until a getter trims it.
 */
package com.dalnono.elnero.seeds.api;

import com.google.gson.annotations.SerializedName;
import com.dalnono.elnero.util.StringUtilities;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Seed provider contact details; the name is required in XML, the rest optional.
 */
@Root(name = "Provider", strict = false)
public class HubSeedProvider {

    /**
     * Simple XML fails the parse of a Provider element that has no Name, but Gson does no such
     * check, so JSON input can leave this null.
     */
    @Element(name = "Name", required = true)
    @SerializedName("Name")
    private String _name;
    @Element(name = "Website", required = false)
    @SerializedName("Website")
    private String _website;
    @Element(name = "Email", required = false)
    @SerializedName("Email")
    private String _email;
    @Element(name = "Phone", required = false)
    @SerializedName("Phone")
    private String _phone;

    public String getName() {
        return _name;
    }

    /**
     * Contact fields are trimmed on read; the name is returned as stored.
     */
    public String getWebsite() {
        return StringUtilities.trim(_website);
    }

    public String getEmail() {
        return StringUtilities.trim(_email);
    }

    public String getPhone() {
        return StringUtilities.trim(_phone);
    }

    public void setName(String value) {
        this._name = value;
    }

    public void setWebsite(String value) {
        this._website = value;
    }

    public void setEmail(String value) {
        this._email = value;
    }

    public void setPhone(String value) {
        this._phone = value;
    }
}
