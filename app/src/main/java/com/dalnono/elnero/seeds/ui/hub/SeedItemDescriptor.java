package com.dalnono.elnero.seeds.ui.hub;

import com.dalnono.elnero.seeds.api.HubSeedDescriptor;
import com.dalnono.elnero.seeds.ui.HubItemDescriptor;

/**
 * A hub seed as an item of the hub; seeds make the first group.
 */
public class SeedItemDescriptor extends HubItemDescriptor {
    private final HubSeedDescriptor _seed;

    public SeedItemDescriptor(HubSeedDescriptor seed) {
        _seed = seed;
    }

    public HubSeedDescriptor getSeed() {
        return _seed;
    }

    @Override
    public int getGroupPosition() {
        // Other item kinds need a higher position to come after the seeds.
        return 0;
    }
}
