/*
 * Maps a Registration element from XML or JSON to one website string, which the getter trims while
 * the setter stores input unchanged.
 */
package com.dalnono.elnero.seeds.api;

import com.google.gson.annotations.SerializedName;
import com.dalnono.elnero.util.StringUtilities;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Registration link for a seed; the website is a required element.
 */
@Root(name = "Registration", strict = false)
public class HubSeedRegistration {

    /**
     * Simple XML fails the parse when this element is absent; Gson does not check it, so JSON
     * input can leave it null.
     */
    @Element(name = "Website", required = true)
    @SerializedName("Website")
    private String _website;

    public String getWebsite() {
        return StringUtilities.trim(_website);
    }

    public void setWebsite(String value) {
        this._website = value;
    }
}
