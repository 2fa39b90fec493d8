/*
 * A transform category built for one hub seed. Its name is fixed at construction with a "hub."
 * prefix, while the display name comes from the seed on each call. Configuration counts as present
 * only when the seed settings hold global transform properties, and showConfig opens those
 * settings.
 */
package com.dalnono.elnero.transform.runner.treelist;

import com.dalnono.elnero.core.Guid;
import com.dalnono.elnero.runregistry.item.RunProviderItem;
import com.dalnono.elnero.seeds.api.HubSeedDescriptor;
import com.dalnono.elnero.seeds.api.HubSeedUrl;
import com.dalnono.elnero.seeds.api.registry.HubSeedSettings;
import com.dalnono.elnero.typing.DisplayDescriptorCollection;

import java.util.List;

public class TransformHubItem extends TransformCategoryItem {

    private String _name;
    private final HubSeedDescriptor _hubSeed;

    public TransformHubItem(HubSeedDescriptor hubSeed, List<? extends RunProviderItem> children) {
        super(children);
        _hubSeed = hubSeed;
        _name = _hubSeed.getName();
        if (_name == null) {
            // Falls back to the first granted URL only when the seed has no name; an empty URL
            // list gives null here.
            HubSeedUrl hubSeedUrl = _hubSeed.getGrantedHubSeedUrls().isEmpty() ? null : _hubSeed.getGrantedHubSeedUrls().get(0);
            // With no name and no URLs, the name becomes "hub." plus a new random Guid, so two
            // items built for the same such seed get different names.
            _name = hubSeedUrl != null ? hubSeedUrl.getUrl() : Guid.create().toString();
        }
        _name = "hub." + _name;
    }

    @Override
    public String getName() {
        return _name;
    }

    @Override
    public String getDisplayName() {
        return _hubSeed.getDisplayName();
    }

    @Override
    public String getLafPrefix() {
        return "transforms-item-hub";
    }

    @Override
    public boolean hasConfig() {
        DisplayDescriptorCollection globalTxProps = HubSeedSettings.getDefault().getGlobalTransformProperties(_hubSeed);
        
        // A null collection and an empty one both mean there is nothing to configure.
        return globalTxProps != null && !globalTxProps.isEmpty();
    }

    @Override
    public void showConfig() {
        HubSeedSettings.getDefault().show(_hubSeed);
    }
}
