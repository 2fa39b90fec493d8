package com.dalnono.elnero.transform.runner.treelist;

import com.dalnono.elnero.runregistry.item.AbstractRunProviderItem;

/**
 * Placeholder shown when no transform applies to the selection or matches the filter.
 */
public class NoTransformsItem extends AbstractRunProviderItem {
    @Override
    public String getName() {
        // Gives elnero.builtin.(No Transforms). The name follows the display text, so the two
        // change together.
        return "elnero.builtin." + getDisplayName();
    }

    @Override
    public String getDisplayName() {
        return "(No Transforms)";
    }

    @Override
    public String getLafPrefix() {
        return "transforms-item-empty";
    }
}
