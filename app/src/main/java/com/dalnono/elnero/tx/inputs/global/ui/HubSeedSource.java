/*
 * Adapts a hub seed descriptor into a global-input source whose display name and identity both
 * come from the wrapped descriptor. Equality and hash delegate to the descriptor, so wrappers of
 * equal seeds collapse in sets and match as map keys when inputs are grouped by source.
 */
package com.dalnono.elnero.tx.inputs.global.ui;

import com.dalnono.elnero.seeds.api.HubSeedDescriptor;
import com.dalnono.elnero.tx.inputs.global.GlobalTransformInputSource;

import java.util.Objects;

public class HubSeedSource implements GlobalTransformInputSource {
    private final HubSeedDescriptor _hubSeed;

    public HubSeedSource(HubSeedDescriptor hubSeed) {
        _hubSeed = hubSeed;
    }

    public HubSeedDescriptor getHubSeed() {
        return _hubSeed;
    }

    @Override
    public String getDisplayName() {
        return _hubSeed.getDisplayName();
    }

    @Override
    public int hashCode() {
        // Starts from 7 and mixes in the descriptor hash; a null descriptor contributes 0 via
        // Objects.hashCode.
        int hash = 7;
        hash = 31 * hash + Objects.hashCode(this._hubSeed);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Comparing exact classes rejects subclasses, which keeps equals symmetric.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final HubSeedSource other = (HubSeedSource) obj;
        return Objects.equals(this._hubSeed, other._hubSeed);
    }
}
