package com.dalnono.elnero.util.ui.ctxmenu;

import com.dalnono.elnero.util.ui.treelist.TreeListItem;
import com.dalnono.elnero.util.ui.treelist.TreeListItemEvent;

import java.beans.PropertyChangeEvent;
import java.util.Collections;
import java.util.List;

/**
 * An item of a menu page: shows the delegate flat, without its subtree, at the given row of the
 * page. Only changes of the delegate itself are passed on, for that row.
 */
public class ChildlessTreeListItem extends PagedTreeListItem {

    private final int _listIndex;

    public ChildlessTreeListItem(TreeListItem delegate, int listIndex) {
        super(delegate);
        _listIndex = listIndex;
    }

    @Override
    public List<TreeListItem> getChildren() {
        return Collections.emptyList();
    }

    @Override
    public List<TreeListItem> getAsList() {
        // Flattened to this item alone, so the delegate's descendants never appear on the page.
        return Collections.singletonList(this);
    }

    @Override
    public boolean isExpanded() {
        return false;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Only PROP_CHANGED is passed on, re-sent from this item for its page row; other events of
        // the delegate are dropped.
        if (PROP_CHANGED.equals(evt.getPropertyName())) {
            firePropertyChange(PROP_CHANGED, null, new TreeListItemEvent(this, 0, _listIndex));
        }
    }
}
