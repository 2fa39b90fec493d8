/*
 * Provides the base model for a tree-list node: name, parent, depth, children, selection and an
 * expanded flag. The expanded flag is read from `PersistedExpandStates` at construction and
 * written back whenever it changes. Every change fires a property event carrying a
 * `TreeListItemEvent`; each parent listens to its children and re-fires their events, so listeners
 * on the root see changes anywhere in the tree. Each node caches a flattened pre-order list of its
 * subtree, and list indices in events are always looked up in the root's list.
 */
package com.dalnono.elnero.util.ui.treelist;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.Icon;

/**
 * Base class for TreeListItem implementations
 *
 */
public abstract class AbstractTreeListItem implements TreeListItem {
    private static final Logger LOG = Logger.getLogger(AbstractTreeListItem.class.getName());
    private final String _name;
    private final TreeListItem _parent;
    private final PropertyChangeSupport _changeSupport = new PropertyChangeSupport(this);
    /**
     * Attached to every child in `addChild`, so a child's events bubble up through this item.
     */
    private final EventPopagateListener _popagateListener = new EventPopagateListener();
    private final List<TreeListItem> _children = new ArrayList<TreeListItem>();
    private final int _depth;
    /**
     * Mirrors the persisted value so reads need no preference lookup.
     */
    private boolean _expandedCached;
    private final boolean _expandedByDefault;
    private boolean _selected = false;
    /**
     * Lazily built pre-order list of this subtree; null means stale.
     */
    private List<TreeListItem> _listCache;

    public AbstractTreeListItem(TreeListItem parent, String name, int depth, boolean expandedByDefault)
    {
        _name = name;
        _parent = parent;
        _depth = depth;
        _expandedByDefault = expandedByDefault;
        
        // `_name`, `_parent` and `_expandedByDefault` must be set before this, because the
        // persisted key and its default come from them.
        init();
    }
    
    private void init()
    {
        PersistedExpandStates expandedStates = PersistedExpandStates.getInstance();
        _expandedCached = expandedStates.isExpanded(this);
    }

    public String getName()
    {
        return _name;
    }

    public String getDisplayName()
    {
        return getName();
    }

    public String getDescription()
    {
        return null;
    }

    public Icon getIcon()
    {
        return null;
    }

    public int getDepth()
    {
        return _depth;
    }

    public void setExpanded(boolean expanded)
    {
        if(_expandedCached != expanded)
        {
            PersistedExpandStates expandedStates = PersistedExpandStates.getInstance();
            expandedStates.setExpanded(this, expanded);
            _expandedCached = expanded;
            // Index -1 marks an event about the item itself rather than a child position.
            fireExpanded(this, -1, getListIndex(this));
        }
    }

    public boolean isExpanded()
    {
        return _expandedCached;
    }

    public boolean isExpandedByDefault() {
        return _expandedByDefault;
    }

    public void setSelected(boolean selected)
    {
        if(_selected != selected)
        {
            _selected = selected;
            fireSelected(this, -1, getListIndex(this));
        }
    }

    public boolean isSelected()
    {
        return _selected;
    }

    public TreeListItem getParent()
    {
        return _parent;
    }

    /**
     * Only the ancestors' expand states matter; the item's own flag does not affect its
     * visibility.
     */
    public boolean isVisible()
    {
        TreeListItem parent = getParent();
        while(parent != null)
        {
            if(!parent.isExpanded())
                return false;

            parent = parent.getParent();
        }
        return true;
    }

    public void addChild(TreeListItem item, int index)
    {
        // Caches are reset before the insert so the list index fired for the new child is computed
        // from the updated list.
        resetListCaches();
        _children.add(index, item);
        item.addPropertyChangeListener(_popagateListener);
        fireChildAdded(item, index, getListIndex(item));
    }

    public void removeChild(TreeListItem item)
    {
        int index = _children.indexOf(item);
        // The list index is taken before removal, while the item is still in the flattened list.
        int listIndex = getListIndex(item);

        resetListCaches();

        item.removePropertyChangeListener(_popagateListener);
        _children.remove(index);
        fireChildRemoved(item, index, listIndex);
    }
    
    public List<TreeListItem> getChildren() {
        return Collections.unmodifiableList(_children);
    }

    /**
     * Every ancestor must be an `AbstractTreeListItem`, otherwise the cast fails.
     */
    private void resetListCaches()
    {
        TreeListItem item = this;
        //all cached lists containing this item should be reset from the root
        while(item != null)
        {
            ((AbstractTreeListItem) item).resetListCache();
            item = item.getParent();
        }
    }

    private void resetListCache() {
        _listCache = null;
    }

    /**
     * Example: root A with children B (which has child C) and D yields [A, B, C, D].
     */
    public List<TreeListItem> getAsList()
    {
        if(_listCache == null) {
            List<TreeListItem> list = new ArrayList<TreeListItem>();
            list.add(this);
            for (TreeListItem child : _children) {
                list.addAll(child.getAsList());
            }
            _listCache = list;
        }
        return _listCache;
    }
    
    /**
     * Walks up to the topmost `AbstractTreeListItem` and searches its list; gives -1 when the item
     * is absent.
     */
    protected int getListIndex(TreeListItem item)
    {
        if(_parent instanceof AbstractTreeListItem)
        {
            return ((AbstractTreeListItem)_parent).getListIndex(item);
        }
        return getAsList().indexOf(item);
    }

    public List<Action> getContextActions()
    {
        return Collections.EMPTY_LIST;
    }

    public List<Action> getToolbarActions()
    {
        return Collections.EMPTY_LIST;
    }

    public boolean mayShowDescription() {
        return true;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
        _changeSupport.addPropertyChangeListener(listener);
        if(LOG.isLoggable(Level.FINE)) {
            LOG.log(Level.FINE, "add listener this={0} {1} listener={2} count={3}", new Object[]{this, getName(), listener, _changeSupport.getPropertyChangeListeners().length});
        }
    }

    public void removePropertyChangeListener(PropertyChangeListener listener)
    {
        _changeSupport.removePropertyChangeListener(listener);
        if(LOG.isLoggable(Level.FINE)) {
            LOG.log(Level.FINE, "remove listener this={0} {1} listener={2} count={3}", new Object[]{this, getName(), listener, _changeSupport.getPropertyChangeListeners().length});
        }
    }

    protected void fireChildAdded(TreeListItem item, int index, int listIndex)
    {
        fire("childAdded", item, index, listIndex);
    }

    protected void fireChildRemoved(TreeListItem item, int index, int listIndex)
    {
        fire("childRemoved", item, index, listIndex);
    }

    protected void fireChanged(TreeListItem item, int index, int listIndex)
    {
        fire("changed", item, index, listIndex);
    }

    protected void fireExpanded(TreeListItem item, int index, int listIndex)
    {
        fire("expandedChanged", item, index, listIndex);
    }

    protected void fireSelected(TreeListItem item, int index, int listIndex)
    {
        fire("selected", item, index, listIndex);
    }

    protected void fire(String eventName, TreeListItem item, int index, int listIndex)
    {
        // An old value of null means `PropertyChangeSupport` never suppresses the event as
        // unchanged.
        firePropertyChange(eventName, null, new TreeListItemEvent(item, index, listIndex));
    }

    protected void firePropertyChange(String name, Object oldValue, Object newValue)
    {
        _changeSupport.firePropertyChange(name, oldValue, newValue);
    }

    private class EventPopagateListener implements PropertyChangeListener
    {
        @Override
        public void propertyChange(PropertyChangeEvent evt)
        {
            String name = evt.getPropertyName();
            // Re-fires under this item as source with the same name and payload, so the event
            // climbs one level per ancestor.
            firePropertyChange(name, null, evt.getNewValue());
        }
    }
}
