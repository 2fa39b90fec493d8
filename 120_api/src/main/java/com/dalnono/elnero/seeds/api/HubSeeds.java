/*
 * Wraps the seed list under the root element Mtg. The list is required in XML and is named Seeds
 * in JSON, and a seed can be looked up by its URL.
 */
package com.dalnono.elnero.seeds.api;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Mtg", strict = false)
public class HubSeeds {

    @ElementList(name = "Seeds", type = HubSeedDescriptor.class, required = true)
    @SerializedName("Seeds")
    private List<HubSeedDescriptor> _seeds;

    public HubSeeds() {
    }

    public HubSeeds(List<HubSeedDescriptor> seeds) {
        _seeds = seeds;
    }

    public List<HubSeedDescriptor> getSeeds() {
        return _seeds;
    }

    /**
     * Scans the list in order and returns the first seed whose trimmed URL matches ignoring case.
     * It returns null when nothing matches or when the list was never set.
     */
    public HubSeedDescriptor getSeed(String url) {
        HubSeedDescriptor desc = null;
        if (_seeds != null) {
            for (HubSeedDescriptor seed : _seeds) {
                if (url.equalsIgnoreCase(seed.getHubSeedUrl().getUrl())) {
                    desc = seed;
                    break;
                }
            }
        }
        return desc;
    }
}
