package com.dalnono.elnero.transform.runner.treelist;

import com.dalnono.elnero.runregistry.item.RunProviderItem;

import java.util.List;

/**
 * Category of the transforms of the local repository.
 */
public class LocalTransformsItem extends TransformCategoryItem {
    public LocalTransformsItem(final List<? extends RunProviderItem> children) {
        super(children);
    }

    /**
     * The name is built from the display text, space included: elnero.builtin.Local Transforms.
     * Changing the label changes the name too.
     */
    @Override public String getName() {
        return "elnero.builtin." + getDisplayName();
    }

    @Override public String getDisplayName() {
        return "Local Transforms";
    }

    @Override public String getLafPrefix() {
        return "transforms-item-local";
    }
}
