/*
 * Holds a seed's URL as the text content of its Url element, plus an optional Visible attribute
 * that defaults to false. Equality and hashing use only the stored URL string and are
 * case-sensitive, and HubSeedDescriptor bases its own identity on them.
 */
package com.dalnono.elnero.seeds.api;

import com.google.gson.annotations.SerializedName;
import com.dalnono.elnero.util.StringUtilities;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(name = "Url", strict = false)
public class HubSeedUrl {

    @Attribute(name = "Visible", required = false)
    @SerializedName("Visible")
    private boolean _visible = false;
    @Text(required = true)
    @SerializedName("Url")
    private String _url;

    public HubSeedUrl() {
    }

    /**
     * Stores the value as given, without the trimming that setUrl applies.
     */
    public HubSeedUrl(String url) {
        _url = url;
    }

    public boolean isVisible() {
        return _visible;
    }

    public void setVisible(boolean visible) {
        _visible = visible;
    }

    public String getUrl() {
        return StringUtilities.trim(_url);
    }

    public void setUrl(String url) {
        this._url = StringUtilities.trim(url);
    }

    @Override
    public int hashCode() {
        int hash = 5;
        hash = 23 * hash + (this._url != null ? this._url.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final HubSeedUrl other = (HubSeedUrl) obj;
        // Two URLs match when both strings are null or exactly equal, case included, unlike the
        // case-insensitive lookup in HubSeeds.getSeed.
        if ((this._url == null) ? (other._url != null) : !this._url.equals(other._url)) {
            return false;
        }
        return true;
    }
}
