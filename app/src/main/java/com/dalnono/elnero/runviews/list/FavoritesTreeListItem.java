/*
 * A tree-list entry for favorites that adds nothing of its own and passes parent, item and depth
 * to its superclass.
 */
package com.dalnono.elnero.runviews.list;

import com.dalnono.elnero.runregistry.item.RunProviderItem;
import com.dalnono.elnero.util.ui.treelist.TreeListItem;

public class FavoritesTreeListItem extends RunProviderTreeListItem {

    public FavoritesTreeListItem(TreeListItem parent, RunProviderItem item, int depth) {
        super(parent, item, depth);
    }
    
    
}
