/*
 * Immutable value carrying an item, a child index, a list index and a slide direction for tree
 * list notifications.
 */
package com.dalnono.elnero.util.ui.treelist;

public class TreeListItemEvent
{
    private final TreeListItem _item;
    private final int _childIndex;
    private final int _listIndex;
    private final boolean _slideLeft;

    public TreeListItemEvent(TreeListItem item, boolean slideLeft)
    {
        // Both indices are -1 here, marking them as not given.
        this(item, -1, -1, slideLeft);
    }

    public TreeListItemEvent(TreeListItem item, int childIndex, int listIndex)
    {
        // The slide direction defaults to left.
        this(item, childIndex, listIndex, true);
    }

    public TreeListItemEvent(TreeListItem item, int childIndex, int listIndex, boolean slideLeft)
    {
        _childIndex = childIndex;
        _listIndex = listIndex;
        _item = item;
        _slideLeft = slideLeft;
    }

    public TreeListItem getItem()
    {
        return _item;
    }

    public int getChildIndex()
    {
        return _childIndex;
    }

    public int getListIndex()
    {
        return _listIndex;
    }

    public boolean isSlideLeft()
    {
        return _slideLeft;
    }
}
