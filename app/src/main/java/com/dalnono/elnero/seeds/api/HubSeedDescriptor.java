/*
 * Describes one hub seed, read from hub XML by Simple XML or from JSON by Gson, and used as the
 * key when seeds are installed, stored, compared and looked up. Identity rests on the name: when
 * none was read, getName generates one from the Url and keeps it, and equals, hashCode and isSame
 * all go through getName. Granted URLs come from the licence and are kept apart from the single
 * Url, which setGrantedHubSeedUrls keeps in step with the first granted entry. compareTo orders
 * seeds for display and puts custom seeds first.
 */
package com.dalnono.elnero.seeds.api;

import com.google.gson.annotations.SerializedName;
import com.dalnono.elnero.transform.protocol.v2api.messaging.TransformListInputDescriptor;
import com.dalnono.elnero.util.StringUtilities;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Seed", strict = false)
public class HubSeedDescriptor implements Comparable<HubSeedDescriptor> {

    /**
     * Literal tokens as they may appear in help URLs; nothing in this class substitutes them.
     */
    public static final String TRANSFORM_HELP_URL_CONSTANT = "${transformId}";
    public static final String MACHINE_HELP_URL_CONSTANT = "${machineId}";

    /**
     * Cache for the generated name, so repeated calls to generateUrlHash return one value even
     * when it was built from a random number.
     */
    private String _fallbackName = null;
    @Attribute(name = "Name", required = false)
    @SerializedName("Name")
    private String _name;

    @Attribute(name = "Pos", required = true)
    @SerializedName("Pos")
    private int _pos;

    @Attribute(name = "Display", required = true)
    @SerializedName("Display")
    private String _displayName;
    @Element(name = "Url", required = false)
    @SerializedName("Url")
    private HubSeedUrl _url;
    @Element(name = "Description", required = false)
    @SerializedName("Description")
    private String _description;
    @Element(name = "Details", required = false)
    @SerializedName("Details")
    private String _details;
    /**
     * Kept as a millisecond count; when absent it stays 0, which getModified turns into the epoch.
     */
    @Element(name = "Modified", required = false)
    @SerializedName("Modified")
    private long _modified;
    @Element(name = "Restricted", required = false)
    @SerializedName("Restricted")
    private String _restrictionReason;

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
    @Element(name = "Custom", required = false)
    @SerializedName("Custom")
    private boolean _custom = false;
    @ElementList(name = "Inputs", type = TransformListInputDescriptor.class, required = false)
    @SerializedName("Inputs")
    private List<TransformListInputDescriptor> _txinputs;
    @Element(name = "PreviewImageUrl", required = false)
    @SerializedName("PreviewImageUrl")
    private String _previewImageUrl;
    @Element(name = "Help", required = false)
    @SerializedName("Help")
    private HubSeedHelp _help;
    @Element(name = "Statistics", required = false)
    @SerializedName("Statistics")
    private HubSeedStatistics _statistics;
    @ElementList(name = "Badges", type = HubSeedBadge.class, required = false)
    @SerializedName("Badges")
    private List<HubSeedBadge> _badges;
    @ElementList(name = "Tags", type = HubSeedTag.class, required = false)
    @SerializedName("Tags")
    private List<HubSeedTag> _tags;
    @Element(name = "PreInstall", required = false)
    @SerializedName("PreInstall")
    private boolean _preInstall = false;
    /**
     * The seed URLs the current licence grants for this item; none means the item is restricted.
     */
    private List<HubSeedUrl> _grantedUrls = new ArrayList<>();
    /**
     * The item's id in the JSON hub.
     */
    private transient String _id;
    
    /**
     * A missing or empty name is replaced once by the generated hash and written back, so after
     * the first call the name stays fixed even if the Url changes later.
     */
    public String getName() {
        if(StringUtilities.isNullOrEmpty(_name))
            setName(generateUrlHash());
        return _name;
    }

    public void setName(String name) {
        this._name = name;
    }

    public int getPos() {
        return _pos;
    }

    public void setPos(int pos) {
        this._pos = pos;
    }

    public String getDisplayName() {
        return _displayName;
    }

    public void setDisplayName(String displayName) {
        this._displayName = displayName;
    }

    /**
     * An item read with its one Url (hub XML, stored seed files) and no restriction is granted that URL.
     */
    public List<HubSeedUrl> getGrantedHubSeedUrls() {
        return _grantedUrls.isEmpty() && _url != null && _restrictionReason == null ? Collections.singletonList(_url) : _grantedUrls;
    }

    /**
     * The first granted URL is the item's Url, which the registry installs and stores.
     */
    public void setGrantedHubSeedUrls(List<HubSeedUrl> urls) {
        _grantedUrls = urls;
        // urls must not be null. An empty list clears the Url, and getGrantedHubSeedUrls then
        // returns that empty list because its fallback needs a Url.
        _url = urls.isEmpty() ? null : urls.get(0);
    }

    public HubSeedUrl getHubSeedUrl() {
        return _url;
    }

    public void setUrl(HubSeedUrl url) {
        this._url = url;
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String description) {
        this._description = description;
    }

    public String getDetails() {
        return _details;
    }

    public void setDetails(String details) {
        this._details = details;
    }

    /**
     * Builds a new Date on each call, so changing the returned object does not alter the
     * descriptor.
     */
    public Date getModified() {
        return new Date(_modified);
    }

    public void setModified(long modified) {
        this._modified = modified;
    }

    public String getRestrictionReason() {
        return _restrictionReason;
    }

    public void setRestrictionReason(String restrictionReason) {
        this._restrictionReason = restrictionReason;
    }

    public HubSeedIcon getIcon() {
        return _icon;
    }

    public void setIcon(HubSeedIcon icon) {
        this._icon = icon;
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

    public void setCustom(boolean _custom) {
        this._custom = _custom;
    }

    public boolean isCustom() {
        return _custom;
    }

    public void setTransformInputs(List<TransformListInputDescriptor> txinputs) {
        this._txinputs = txinputs;
    }
    
    public List<TransformListInputDescriptor> getTransformInputs() {
        return _txinputs;
    }

    public String getPreviewImageUrl() {
        return _previewImageUrl;
    }

    public HubSeedHelp getHelp() {
        return _help;
    }

    public HubSeedStatistics getStatistics() {
        return _statistics;
    }

    public List<HubSeedBadge> getBadges(){
        // Never returns null: a list absent from the input reads as an empty, unmodifiable list.
        return _badges != null ? _badges : Collections.<HubSeedBadge>emptyList();
    }

    public List<HubSeedTag> getTags(){
        return _tags != null ? _tags : Collections.<HubSeedTag>emptyList();
    }
    
    public void setPreInstall(boolean _preInstall) {
        this._preInstall = _preInstall;
    }
    
    public boolean isPreInstall() {
        return this._preInstall;
    }

    /**
     * Custom seeds come before all others and sort among themselves by display name, ignoring
     * case. Other seeds with a Url come before those without one, and ties are broken by position.
     */
    @Override
    public int compareTo(HubSeedDescriptor o) {
        if(isCustom()){
            if(!o.isCustom())
                return -1;
            else{
                return getDisplayName().compareToIgnoreCase(o.getDisplayName());
            }
        }

        else{
            if(o.isCustom())
                return 1;

            if(getHubSeedUrl() != null && o.getHubSeedUrl() == null){
                return -1;
            }

            if(getHubSeedUrl() == null && o.getHubSeedUrl() != null){
                return 1;
            }

            // The position difference gives ascending order; for example, positions 3 and 5 give
            // -2, so the seed at 3 sorts first.
            return _pos - o.getPos();
        }
    }

    /**
     * Hashes only the name, which equals compares, so equal descriptors hash alike.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        // getName may generate and store a name here, so hashing a descriptor that has no name
        // fixes its name.
        hash = 97 * hash + getName().hashCode();
        return hash;
    }

    public boolean isSame(String name, HubSeedUrl url) {
        return isSame(name, url != null ? url.getUrl() : null);
    }
    
    /**
     * getName never returns empty here because it fills in a generated name, so the URL fallback
     * is taken only when the passed name is null or empty. The URLs are then compared ignoring
     * case, and a missing URL on either side gives false.
     */
    public boolean isSame(String name, String url) {
        if(StringUtilities.isNullOrEmpty(this.getName()) || StringUtilities.isNullOrEmpty(name)){
            //No name to compare, fall back to the URLs
            if(_url != null && _url.getUrl() != null && url != null)
                return _url.getUrl().equalsIgnoreCase(url);
            return false;
        }
        // Names compare case-sensitively, unlike the URL fallback.
        return this.getName().equals(name);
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
        // Uses the other descriptor's name, generated if it had none, so two descriptors without
        // names are equal only if their generated names match, which they do when both have the
        // same Url.
        return isSame(other.getName(), other.getHubSeedUrl());
    }

    @Override
    public String toString() {
        return "{Name:"+getName()+";URL:" + _url + "}";
    }

    /**
     * Hashes the Url with MD5, or, when there is none, a fixed prefix with a random number below
     * 10000, and keeps the first 10 characters of the Base64 form. The 16 digest bytes give 24
     * Base64 characters, so a hashed name is 10 characters long. Seeds with equal Urls thus get
     * equal names.
     */
    private String generateUrlHash(){
        if(_fallbackName == null){
            String id = "renamedtransforms"+new Random().nextInt(10000);
            if(_url != null && !StringUtilities.isNullOrEmpty(_url.getUrl())){
                id = _url.getUrl();
            }

            try{
                // Create MD5 Hash
                MessageDigest md = MessageDigest.getInstance("MD5");
                byte[] hashBytes = md.digest(id.getBytes());
                String base64 = Base64.getEncoder().encodeToString(hashBytes);
                id = base64.substring(0, Math.min(10, base64.length()));
            }catch(NoSuchAlgorithmException ex){
                // Keep the unhashed id
            }
            // Cached even when hashing failed, so the unhashed id then serves as the name.
            _fallbackName = id;
            return _fallbackName;
        }
        return _fallbackName;
    }

    /**
     * The id field is transient, so Gson neither writes nor reads it; it is set only through this
     * method.
     */
    public void setId(String value) {
        this._id = value;
    }

    public void setPreviewImageUrl(String value) {
        this._previewImageUrl = value;
    }

    public void setPricing(HubSeedPricing value) {
        this._pricing = value;
    }

    public void setRegistration(HubSeedRegistration value) {
        this._registration = value;
    }

    public void setProvider(HubSeedProvider value) {
        this._provider = value;
    }

    public void setHelp(HubSeedHelp value) {
        this._help = value;
    }

    public void setTags(List<HubSeedTag> value) {
        this._tags = value;
    }

    public void setBadges(List<HubSeedBadge> value) {
        this._badges = value;
    }
}
