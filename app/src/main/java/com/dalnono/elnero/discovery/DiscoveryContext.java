/*
 * Immutable holder that pairs the seed URL a discovery starts from with the merging rules to apply
 * to whatever it finds.
 */
package com.dalnono.elnero.discovery;

public class DiscoveryContext {

    private final String _seedUrl;
    private final DiscoveryMergingRules _rules;

    public DiscoveryContext(String seedUrl, DiscoveryMergingRules rules) {
        _seedUrl = seedUrl;
        _rules = rules;
    }

    public String getSeedUrl() {
        return _seedUrl;
    }
    
    public DiscoveryMergingRules getMergingRules() {
        return _rules;
    }
}
