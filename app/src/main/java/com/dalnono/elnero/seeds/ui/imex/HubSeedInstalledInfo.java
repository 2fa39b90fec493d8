/*
 * Reports whether a hub seed counts as installed: the default registry must hold a seed for its
 * name and first granted URL (a null URL when it has none), and its settings must be marked
 * installed.
 */
package com.dalnono.elnero.seeds.ui.imex;

import com.dalnono.elnero.seeds.api.HubSeedDescriptor;
import com.dalnono.elnero.seeds.api.HubSeedUrl;
import com.dalnono.elnero.seeds.api.HubSeeds;
import com.dalnono.elnero.seeds.api.registry.HubSeedRegistry;
import com.dalnono.elnero.seeds.api.registry.HubSeedSettings;
import com.dalnono.elnero.util.ExistInfo;

class HubSeedInstalledInfo implements ExistInfo<HubSeedDescriptor> {
    @Override
    public boolean exist(HubSeedDescriptor seed) {
        HubSeeds registrySeeds = HubSeedRegistry.getDefault().getSeeds(false);
        HubSeedUrl firstUrl = seed.getGrantedHubSeedUrls().isEmpty() ? null :  seed.getGrantedHubSeedUrls().get(0);
        HubSeedDescriptor registrySeed = registrySeeds.getSeed(seed.getName(), firstUrl);
        if (registrySeed != null) {
            // The installed flag is read for the given seed, not for the registry copy.
            return HubSeedSettings.getDefault().isInstalled(seed);
        }
        return false;
    }

}
