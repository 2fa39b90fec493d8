/*
 * Base for nodes of a tree that is shown as a flat list. Each node holds its children, flattens
 * its subtree lazily in pre-order, and keeps its expanded flag in step with PersistedExpandStates.
 * Changes to structure, expansion and selection go out as property-change events that carry a
 * TreeListItemEvent. A listener attached to each added child re-fires that child's events on the
 * parent, so listeners on the root hear changes anywhere below. Adding or removing a child clears
 * the cached flattened lists of this node and all its ancestors before any index is computed
 * again.
 */
package com.dalnono.elnero.runviews.list;

import com.dalnono.elnero.util.ui.treelist.TreeListItem;
import com.dalnono.elnero.util.ui.treelist.TreeListItemEvent;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Action;
import javax.swing.Icon;

public abstract class AbstractTreeListItem implements TreeListItem {
    private final String _name;
    private final TreeListItem _parent;
    private final PropertyChangeSupport _changeSupport = new PropertyChangeSupport(this);
    private final EventPopagateListener _popagateListener = new EventPopagateListener();
    private final List<TreeListItem> _children = new ArrayList<TreeListItem>();
    private final int _depth;
    private boolean _expandedCached;
    private final boolean _expandedByDefault;
    private boolean _selected = false;
    /**
     * Pre-order flattening of this subtree, null until getAsList builds it, and cleared up the
     * ancestor chain whenever children change.
     */
    private List<TreeListItem> _listCache;

    public AbstractTreeListItem(TreeListItem parent, String name, int depth, boolean expandedByDefault) {
        _name = name;
        _parent = parent;
        _depth = depth;
        _expandedByDefault = expandedByDefault;
        init();
    }
    
    /**
     * Reads the persisted state during construction, falling back to expandedByDefault; the key
     * comes from the name and the parent chain, so both are assigned before this runs.
     */
    private void init(){
        _expandedCached = PersistedExpandStates.getInstance().isExpanded(this);
    }

    @Override
    public String getName() {
        return _name;
    }

    public String getDisplayName() {
        return getName();
    }

    public String getDescription() {
        return null;
    }
    
    public Icon getIcon() {
        return null;
    }

    public int getDepth() {
        return _depth;
    }
    
    /**
     * Only a real change persists the new state, updates the cache and fires expandedChanged; pos
     * is -1 because the event is about this item, not a child slot.
     */
    public void setExpanded(boolean expanded) {
        if(this._expandedCached != expanded){
            PersistedExpandStates.getInstance().setExpanded(this, expanded);
            this._expandedCached = expanded;
            fireExpanded(this, -1, getListIndex(this));
        }
    }

    @Override
    public boolean isExpanded() {
        return _expandedCached;
    }
    
    @Override
    public boolean isExpandedByDefault() {
        return _expandedByDefault;
    }

    public void setSelected(boolean selected) {
        if(this._selected != selected){
            this._selected = selected;
            fireSelected(this, -1, getListIndex(this));
        }
    }

    public boolean isSelected() {
        return _selected;
    }

    @Override
    public TreeListItem getParent() {
        return _parent;
    }
    
    /**
     * The item counts as visible when every ancestor is expanded, whatever its own expanded state;
     * a root with no parent is always visible.
     */
    public boolean isVisible() {
        TreeListItem p = getParent();
        while(p != null){
            if(!p.isExpanded()){
                return false;
            }
            p = p.getParent();
        }
        return true;
    }

    public void addChild(TreeListItem child, int pos) {
        // Caches are cleared before insertion so that getListIndex below flattens the tree again
        // and finds the new child.
        resetListCaches();

        this._children.add(pos, child);
        child.addPropertyChangeListener(_popagateListener);
        fireChildAdded(child, pos, getListIndex(child));
    }

    public void removeChild(TreeListItem child) {
        // The list index is read before the caches are cleared and the child is removed, so the
        // event reports the position the child held.
        int pos = this._children.indexOf(child);
        int indexList = getListIndex(child);

        resetListCaches();

        child.removePropertyChangeListener(_popagateListener);
        this._children.remove(pos);
        fireChildRemoved(child, pos, indexList);
    }

    public List<TreeListItem> getChildren() {
        return Collections.unmodifiableList(this._children);
    }

    /**
     * Walks from this item to the root, since each ancestor's flattened list contains this
     * subtree; the cast requires every ancestor to be an AbstractTreeListItem.
     */
    private void resetListCaches() {
        TreeListItem i = this;
        while(i != null){
            AbstractTreeListItem a = (AbstractTreeListItem)i;
            a.resetListCache();
            i = i.getParent();
        }
    }
    
    private void resetListCache(){
        this._listCache = null;
    }

    @Override
    public List<TreeListItem> getAsList() {
        if(this._listCache == null){
            List<TreeListItem> l = new ArrayList<TreeListItem>();
            l.add(this);
            for (TreeListItem item : this._children) {
                l.addAll(item.getAsList());
            }
            this._listCache = l;
        }
        return this._listCache;
    }
    
    /**
     * Defers to a RunProviderTreeListItem parent so the index comes from that parent's list;
     * otherwise it is the position in this subtree's flattening, e.g. 3 for B in [R, A, A1, B], or
     * -1 if absent.
     */
    protected int getListIndex(TreeListItem item){
        if(_parent instanceof RunProviderTreeListItem){
            RunProviderTreeListItem rti = (RunProviderTreeListItem)_parent;
            return rti.getListIndex(item);
        }
        else{
            List<TreeListItem> list = this.getAsList();
            return list.indexOf(item);
        }
    }

    public List<Action> getContextActions() {
        return Collections.emptyList();
    }
    
    public List<Action> getToolbarActions() {
        return Collections.emptyList();
    }
    
    public boolean mayShowDescription(){
        return true;
    }
    
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        this._changeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        this._changeSupport.removePropertyChangeListener(listener);
    }

    protected void fireChildAdded(TreeListItem child, int pos, int listPos) {
        fire("childAdded", child, pos, listPos);
    }

    protected void fireChildRemoved(TreeListItem child, int pos, int listPos) {
        fire("childRemoved", child, pos, listPos);
    }

    protected void fireChanged(TreeListItem item, int pos, int listPos) {
        fire("changed", item, pos, listPos);
    }
    
    protected void fireExpanded(TreeListItem item, int pos, int listPos) {
        fire("expandedChanged", item, pos, listPos);
    }

    protected void fireSelected(TreeListItem item, int pos, int listPos) {
        fire("selected", item, pos, listPos);
    }
    
    /**
     * Packs the item, its position among siblings and its flattened-list position into one event,
     * which is sent as the new value with a null old value.
     */
    protected void fire(String property, TreeListItem child, int pos, int listPos) {
        TreeListItemEvent tle = new TreeListItemEvent(child, pos, listPos);
        firePropertyChange(property, null, tle);
    }
    
    protected void firePropertyChange(String propertyName, Object oldValue, Object newValue){
        _changeSupport.firePropertyChange(propertyName, oldValue, newValue);
    }

    private class EventPopagateListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            String prop = evt.getPropertyName();
            AbstractTreeListItem.this.firePropertyChange(prop, null, evt.getNewValue());
        }
    }
}
