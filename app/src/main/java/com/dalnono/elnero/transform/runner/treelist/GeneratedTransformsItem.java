/*
 * A transform category whose display name is always "Tabular Transforms". Its internal name adds a
 * builtin prefix to that display name, and it uses the local look-and-feel prefix; children and
 * run behaviour come from TransformCategoryItem.
 */
package com.dalnono.elnero.transform.runner.treelist;

import com.dalnono.elnero.runregistry.item.RunProviderItem;

import java.util.List;

public class GeneratedTransformsItem extends TransformCategoryItem {
    public GeneratedTransformsItem(final List<? extends RunProviderItem> children) {
        super(children);
    }

    @Override public String getName() {
        // For example, the name is "elnero.builtin.Tabular Transforms", space included.
        return "elnero.builtin." + getDisplayName();
    }

    @Override public String getDisplayName() {
        return "Tabular Transforms";
    }

    /**
     * Shares the local look-and-feel prefix rather than having one of its own.
     */
    @Override public String getLafPrefix() {
        return "transforms-item-local";
    }
}
