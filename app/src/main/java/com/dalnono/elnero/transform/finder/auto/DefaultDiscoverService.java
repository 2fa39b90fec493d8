/*
 * Asks the shared SeedDiscoveryManager for its cert-allowed seeds, passing true, and updates the
 * installed seeds with them on the caller's thread.
 */
package com.dalnono.elnero.transform.finder.auto;

import com.dalnono.elnero.importexport.DiscoverService;
import com.dalnono.elnero.transform.finder.SeedDiscoveryManager;

/**
 * Discovers and updates installed seeds.
 */
public class DefaultDiscoverService extends DiscoverService {
    @Override
    public void discover() {
        SeedDiscoveryManager sdm = SeedDiscoveryManager.getDefault();
        sdm.updateInstalled(sdm.getCertAllowedTransformSeeds(true));
    }
}
