package com.dalnono.elnero.util.ui.ctxmenu;

import com.dalnono.elnero.util.ui.treelist.TreeListItem;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.List;

import javax.swing.Action;
import javax.swing.Icon;

/**
 * A tree list item that shows another item (the delegate) in the paged menu. It has listeners of
 * its own; while attached (addNotify) it listens to the delegate and passes its events on.
 */
class PagedTreeListItem implements TreeListItem, PropertyChangeListener {

    private final TreeListItem _delegate;
    /**
     * Listeners register here, not on the delegate, so fired events carry this item as source and
     * subclasses can filter them.
     */
    private final PropertyChangeSupport _support = new PropertyChangeSupport(this);

    PagedTreeListItem(TreeListItem delegate) {
        _delegate = delegate;
    }

    public TreeListItem getDelegate() {
        return _delegate;
    }

    @Override
    public void addNotify() {
        // Listening starts before the delegate attaches, so events it fires while attaching are
        // passed on.
        _delegate.addPropertyChangeListener(this);
        _delegate.addNotify();
    }

    @Override
    public void removeNotify() {
        // Reverse of addNotify: the delegate detaches while still listened to, then the listener
        // is removed.
        _delegate.removeNotify();
        _delegate.removePropertyChangeListener(this);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Name and values are kept. PropertyChangeSupport drops the event when old and new are
        // equal and not null.
        firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
    }

    /**
     * Hook for subclasses to fire with this item as source.
     */
    protected void firePropertyChange(String name, Object oldValue, Object newValue) {
        _support.firePropertyChange(name, oldValue, newValue);
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener pcl) {
        _support.addPropertyChangeListener(pcl);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener pcl) {
        _support.removePropertyChangeListener(pcl);
    }

    /**
     * From here on everything reads and writes the delegate, so name, selection and expansion are
     * shared with it.
     */
    @Override
    public String getName() {
        return _delegate.getName();
    }

    @Override
    public String getDisplayName() {
        return _delegate.getDisplayName();
    }

    @Override
    public String getDescription() {
        return _delegate.getDescription();
    }

    @Override
    public int getDepth() {
        return _delegate.getDepth();
    }

    @Override
    public void setExpanded(boolean expand) {
        _delegate.setExpanded(expand);
    }

    @Override
    public boolean isExpanded() {
        return _delegate.isExpanded();
    }

    @Override
    public boolean isExpandedByDefault() {
        return _delegate.isExpandedByDefault();
    }

    @Override
    public void setSelected(boolean selected) {
        _delegate.setSelected(selected);
    }

    @Override
    public boolean isSelected() {
        return _delegate.isSelected();
    }

    @Override
    public Icon getIcon() {
        return _delegate.getIcon();
    }

    @Override
    public String getLafPrefix() {
        return _delegate.getLafPrefix();
    }

    @Override
    public TreeListItem getParent() {
        return _delegate.getParent();
    }

    @Override
    public boolean isVisible() {
        return _delegate.isVisible();
    }

    /**
     * Structural changes go to the delegate's own tree.
     */
    @Override
    public void addChild(TreeListItem item, int index) {
        _delegate.addChild(item, index);
    }

    @Override
    public void removeChild(TreeListItem item) {
        _delegate.removeChild(item);
    }

    @Override
    public List<TreeListItem> getChildren() {
        return _delegate.getChildren();
    }

    @Override
    public List<TreeListItem> getAsList() {
        return _delegate.getAsList();
    }

    @Override
    public Action getDefaultAction() {
        return _delegate.getDefaultAction();
    }

    @Override
    public List<Action> getContextActions() {
        return _delegate.getContextActions();
    }

    @Override
    public List<Action> getToolbarActions() {
        return _delegate.getToolbarActions();
    }

    @Override
    public boolean mayShowDescription() {
        return _delegate.mayShowDescription();
    }

    @Override
    public boolean isRemeberPage() {
        return _delegate.isRemeberPage();
    }
}
