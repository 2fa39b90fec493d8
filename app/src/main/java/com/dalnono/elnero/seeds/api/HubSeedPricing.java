/*
 * Holds optional pricing text and a website link for a seed, read from the Info and Website
 * children of the Pricing element or from the same JSON names.
 */
package com.dalnono.elnero.seeds.api;

import com.google.gson.annotations.SerializedName;
import com.dalnono.elnero.util.StringUtilities;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Pricing", strict = false)
public class HubSeedPricing {

    @Element(name = "Info", required = false)
    @SerializedName("Info")
    private String _info;
    @Element(name = "Website", required = false)
    @SerializedName("Website")
    private String _website;

    public String getInfo() {
        return _info;
    }

    /**
     * The value is trimmed on read, while the setter stores it unchanged.
     */
    public String getWebsite() {
        return StringUtilities.trim(_website);
    }

    public void setWebsite(String value) {
        this._website = value;
    }
}
