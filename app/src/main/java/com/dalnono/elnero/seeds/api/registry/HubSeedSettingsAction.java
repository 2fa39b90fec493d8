package com.dalnono.elnero.seeds.api.registry;

import com.dalnono.elnero.seeds.api.HubSeedDescriptor;

/**
 * Shows the settings of a hub seed to the user; looked up in the default Lookup by
 * HubSeedSettings.show.
 */
public interface HubSeedSettingsAction {
    void show(HubSeedDescriptor seed);
}
