package com.dalnono.elnero.automation.treelist;

import com.dalnono.elnero.runregistry.item.AbstractRunCategoryItem;
import com.dalnono.elnero.runregistry.item.RunProviderItem;

import java.util.Collections;
import java.util.List;

/**
 * Top category of the run view holding the machine items, the favourites set or the no-machines
 * placeholder.
 */
class MachinesItem extends AbstractRunCategoryItem {
    private final List<RunProviderItem> _children;

    public MachinesItem(List<RunProviderItem> children) {
        _children = children;
    }

    @Override
    public List<? extends RunProviderItem> getChildren() {
        // A read-only view of the list passed in, so later changes to that list by its owner still
        // show here.
        return Collections.unmodifiableList(_children);
    }

    @Override
    public String getName() {
        // Gives "elnero.builtin.Machines"; changing the display name changes this name as well.
        return "elnero.builtin." + getDisplayName();
    }

    @Override
    public String getDisplayName() {
        return "Machines";
    }

    @Override
    public String getLafPrefix() {
        return "machines-item";
    }

    @Override
    public boolean isExpandedByDefault() {
        return true;
    }
}
