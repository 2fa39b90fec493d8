/*
 * Describes one seed entry that Simple XML reads from a Seed element and Gson reads from JSON,
 * with both using names such as Pos, Display and Url. Identity rests only on the Url element:
 * equals and hashCode ignore position, name and every other field, so two entries with the same
 * URL count as one in hash-based collections. compareTo puts non-custom seeds first, ordered by
 * Pos, and then custom seeds, ordered by display name ignoring case. Because strict is false,
 * unknown XML elements are skipped when reading.
 */
package com.dalnono.elnero.seeds.api;

import com.google.gson.annotations.SerializedName;
import com.dalnono.elnero.transform.protocol.v2api.messaging.TransformListInputDescriptor;

import java.util.Date;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Seed", strict = false)
public class HubSeedDescriptor implements Comparable<HubSeedDescriptor> {

    @Attribute(name = "Pos", required = true)
    @SerializedName("Pos")
    private int _pos;
    @Attribute(name = "Display", required = true)
    @SerializedName("Display")
    private String _displayName;
    @Element(name = "Url", required = true)
    @SerializedName("Url")
    private HubSeedUrl _url;
    @Element(name = "Description", required = false)
    @SerializedName("Description")
    private String _description;
    @Element(name = "Details", required = false)
    @SerializedName("Details")
    private String _details;
    /**
     * Stored as a plain long. getModified treats it as milliseconds since the epoch, so when the
     * element is absent the date is the epoch itself.
     */
    @Element(name = "Modified", required = false)
    @SerializedName("Modified")
    private long _modified;
    @Element(name = "Icon", required = false)
    @SerializedName("Icon")
    private HubSeedIcon _icon;
    @Element(name = "Provider", required = false)
    @SerializedName("Provider")
    private HubSeedProvider _provider;
    @Element(name = "Registration", required = false)
    @SerializedName("Registration")
    private HubSeedRegistration _registration;
    @Element(name = "Pricing", required = false)
    @SerializedName("Pricing")
    private HubSeedPricing _pricing;
    /**
     * Defaults to false when the element is missing, which puts the seed in the position-sorted
     * group in compareTo.
     */
    @Element(name = "Custom", required = false)
    @SerializedName("Custom")
    private boolean _custom = false;
    /**
     * Stays null when the Inputs list is absent, and getTransformInputs returns this same list
     * object.
     */
    @ElementList(name = "Inputs", type = TransformListInputDescriptor.class, required = false)
    @SerializedName("Inputs")
    private List<TransformListInputDescriptor> _txinputs;

    public int getPos() {
        return _pos;
    }

    public void setPos(int pos) {
        _pos = pos;
    }

    public String getDisplayName() {
        return _displayName;
    }

    public void setDisplayName(String displayName) {
        _displayName = displayName;
    }

    public HubSeedUrl getHubSeedUrl() {
        return _url;
    }

    public void setUrl(HubSeedUrl url) {
        _url = url;
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String description) {
        _description = description;
    }

    public String getDetails() {
        return _details;
    }

    public void setDetails(String details) {
        _details = details;
    }

    /**
     * Builds a new Date on each call, so changing the returned object leaves the stored value as
     * it was.
     */
    public Date getModified() {
        return new Date(_modified);
    }

    public HubSeedIcon getIcon() {
        return _icon;
    }

    public void setIcon(HubSeedIcon icon) {
        _icon = icon;
    }

    public HubSeedProvider getProvider() {
        return _provider;
    }

    public HubSeedRegistration getRegistration() {
        return _registration;
    }

    public HubSeedPricing getPricing() {
        return _pricing;
    }

    public void setCustom(boolean custom) {
        _custom = custom;
    }

    public boolean isCustom() {
        return _custom;
    }

    public void setTransformInputs(List<TransformListInputDescriptor> inputs) {
        _txinputs = inputs;
    }

    public List<TransformListInputDescriptor> getTransformInputs() {
        return _txinputs;
    }

    @Override
    public int compareTo(HubSeedDescriptor desc) {
        // Example: a custom seed compared with a hub seed returns 1, so it sorts after. Two custom
        // seeds named alpha and Beta give a negative result, which puts alpha first.
        if (isCustom()) {
            if (!desc.isCustom()) {
                return 1;
            }
            return getDisplayName().compareToIgnoreCase(desc.getDisplayName());
        } else {
            // Hub seeds sort by position, and before custom seeds. The subtraction can overflow
            // for far-apart positions.
            if (desc.isCustom()) {
                return -1;
            }
            // Positions 2 and 5 give -3, so the seed at position 2 comes first.
            return _pos - desc.getPos();
        }
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // Uses only the URL so that it agrees with equals. The null check lets an entry without a
        // URL still be hashed.
        hash = 97 * hash + (this._url != null ? this._url.hashCode() : 0);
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
        final HubSeedDescriptor other = (HubSeedDescriptor) obj;
        // Two descriptors are equal when their URL objects are the same reference, are both null,
        // or are equal by HubSeedUrl.equals, which compares the stored URL strings.
        if (this._url != other._url && (this._url == null || !this._url.equals(other._url))) {
            return false;
        }
        return true;
    }
}
