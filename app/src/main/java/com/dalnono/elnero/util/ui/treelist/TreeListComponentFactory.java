package com.dalnono.elnero.util.ui.treelist;

/**
 * Creates the row panel of each tree list item.
 */
public interface TreeListComponentFactory {

    AbstractTreeListItemPanel getComponent(TreeListItem item);
}
