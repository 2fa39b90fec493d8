/*
 * Adds a v3 URL to the base discovery context, set once in the constructor and read-only
 * afterwards; the seed URL and merging rules go to the superclass.
 */
package com.dalnono.elnero.json.discovery;

import com.dalnono.elnero.discovery.DiscoveryContext;
import com.dalnono.elnero.discovery.DiscoveryMergingRules;

public class JsonDiscoveryContext extends DiscoveryContext {
    private final String v3Url;

    public JsonDiscoveryContext(String v3Url, String seedUrl, DiscoveryMergingRules rules) {
        super(seedUrl, rules);
        this.v3Url = v3Url;
    }

    public String getV3Url() {
        return v3Url;
    }
}
