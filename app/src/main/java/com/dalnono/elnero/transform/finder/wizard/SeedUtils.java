package com.dalnono.elnero.transform.finder.wizard;

import com.dalnono.elnero.seeds.api.HubSeedDescriptor;
import com.dalnono.elnero.seeds.api.HubSeeds;

import java.util.List;
import java.util.stream.Collectors;

class SeedUtils {

    /**
     * The hub items marked to be offered for installation when the product is first set up, in
     * hub order.
     */
    static List<HubSeedDescriptor> getPreInstallSeeds(HubSeeds seeds) {
        // Order follows getSeeds(); with no pre-install items the result is an empty list, never
        // null.
        return seeds.getSeeds().stream().filter(HubSeedDescriptor::isPreInstall).collect(Collectors.toList());
    }
}
