/*
 * Supplies the fixed item that sits at the root of the run provider tree and gives it the "root"
 * look-and-feel prefix.
 */
package com.dalnono.elnero.runviews.list;

import com.dalnono.elnero.runregistry.item.AbstractRunProviderItem;

/**
 * Placeholder item for the tree root, named "elnero.builtin.root" and always expanded.
 */
class RootRunProviderItem extends AbstractRunProviderItem {

    @Override
    public String getName() {
        // Built from getDisplayName, so changing the display name also changes this name.
        return "elnero.builtin." + getDisplayName();
    }

    @Override
    public String getDisplayName() {
        return "root";
    }

    
    @Override
    public String getLafPrefix() {
        return "root";
    }

    @Override
    public boolean isExpandedByDefault() {
        return true;
    }
}
