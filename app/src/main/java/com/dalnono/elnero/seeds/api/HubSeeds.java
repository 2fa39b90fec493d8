/*
 * Holds a hub's seed list and tag types as read from XML or JSON, and finds seeds in it by name,
 * by URL, or by the descriptor's own isSame rule. Each lookup scans the list in order and returns
 * the first match, or null when nothing matches or the list is absent.
 */
package com.dalnono.elnero.seeds.api;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Mtg", strict = false)
public class HubSeeds {
    @ElementList(name = "Seeds", type = HubSeedDescriptor.class, required = true)
    @SerializedName("Seeds")
    private List<HubSeedDescriptor> _seeds;

    @ElementList(name = "TagTypes", type = HubSeedTagType.class, required = false)
    @SerializedName("TagTypes")
    private List<HubSeedTagType> _tagTypes;

    public HubSeeds() {
    }

    public HubSeeds(List<HubSeedDescriptor> seeds, List<HubSeedTagType> tagTypes) {
        this._seeds = seeds;
        this._tagTypes = tagTypes;
    }

    public List<HubSeedDescriptor> getSeeds() {
        return _seeds;
    }

    /**
     * Names compare case-sensitively through getName, which may generate and store a name for
     * seeds that have none.
     */
    public HubSeedDescriptor getSeedForName(String name){
        if(_seeds != null && name != null)
            for(HubSeedDescriptor sd : _seeds)
                if(name.equals(sd.getName()))
                    return sd;
        return null;
    }

    public HubSeedDescriptor getSeedForUrl(String url){
        if(_seeds != null && url != null)
            for(HubSeedDescriptor sd : _seeds){
                HubSeedUrl otherURL = sd.getHubSeedUrl();
                // Unlike getSeed, this match is exact and case-sensitive, and seeds without a Url
                // are skipped.
                if(otherURL != null && url.equals(otherURL.getUrl()))
                    return sd;
            }
        return null;
    }

    public HubSeedDescriptor getSeed(String name, HubSeedUrl url){
        return getSeed(name, url != null ? url.getUrl() : null);
    }
    
    public HubSeedDescriptor getSeed(String name, String url){
        if(_seeds != null)
            for(HubSeedDescriptor sd : _seeds){
                if(sd.isSame(name, url))
                    return sd;
            }
        return null;
    }
    
    public List<HubSeedTagType> getTagTypes() {
        // An absent list reads as empty, never null.
        return _tagTypes != null ? _tagTypes : Collections.<HubSeedTagType>emptyList();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Seeds:{\n");
        // Each seed prints through its own toString, one line per seed.
        for (HubSeedDescriptor seed : _seeds) {
            sb.append("   ").append(seed).append("\n");
        }
        sb.append("}\n");
        return sb.toString();
    }
}
