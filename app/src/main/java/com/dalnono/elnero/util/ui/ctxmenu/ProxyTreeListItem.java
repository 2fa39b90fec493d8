/*
 * Wraps another TreeListItem and forwards item queries and changes to it, while keeping its own
 * list of property change listeners. Subclasses must implement propertyChange, which receives the
 * wrapped item's events once addNotify subscribes and stops after removeNotify. Subclasses publish
 * their own events through firePropertyChange to the listeners registered here, not to the wrapped
 * item's listeners. Hash code follows the wrapped item, and equals defers to it, so a proxy equals
 * the item it wraps.
 */
package com.dalnono.elnero.util.ui.ctxmenu;

import com.dalnono.elnero.util.ui.treelist.TreeListItem;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.Icon;

public abstract class ProxyTreeListItem implements TreeListItem, PropertyChangeListener {
    private static final Logger LOG = Logger.getLogger(ProxyTreeListItem.class.getName());
    
    private final PropertyChangeSupport _changeSupport;
    private final TreeListItem _delegate;
    /**
     * Tracks whether this proxy is subscribed to the wrapped item, so repeated addNotify or
     * removeNotify calls add or remove the listener only once. It is separate from isVisible,
     * which reports the wrapped item's value.
     */
    private boolean _visible = false;
    
    public ProxyTreeListItem(TreeListItem delegate) {
        _changeSupport = new PropertyChangeSupport(this);
        LOG.log(Level.FINE, "Created proxy {0} for {1}", new Object[]{this, delegate});
        _delegate = delegate;
    }
    
    @Override
    public void addNotify() {
        if(LOG.isLoggable(Level.FINE)) {
            LOG.log(Level.FINE, "addNotify {0} {1}", new Object[]{this, getName()});
        }
        if(!_visible) {
            _delegate.addPropertyChangeListener(this);
            _visible = true;
        }
    }

    @Override
    public void removeNotify() {
        if(LOG.isLoggable(Level.FINE)) {
            LOG.log(Level.FINE, "removeNotify {0} {1}", new Object[]{this, getName()});
        }
        if(_visible) {
            _delegate.removePropertyChangeListener(this);
            _visible = false;
        }
    }
    
    public TreeListItem getDelegate() {
        return _delegate;
    }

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

    @Override
    public void addChild(TreeListItem childNode, int index) {
        _delegate.addChild(childNode, index);
    }

    @Override
    public void removeChild(TreeListItem childNode) {
        _delegate.removeChild(childNode);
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
    public boolean isRemeberPage()
    {
        return _delegate.isRemeberPage();
    }
    
    // Property change support...

    public void firePropertyChange(PropertyChangeEvent event) {
        _changeSupport.firePropertyChange(event);
    }
    
    protected void firePropertyChange(String name, Object oldVal, Object newVal) {
        _changeSupport.firePropertyChange(name, oldVal, newVal);
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        _changeSupport.addPropertyChangeListener(listener);
        if (LOG.isLoggable(Level.FINE)) {
            // The count logged is the number of listeners after the addition.
            LOG.log(Level.FINE, "add listener this={0} {1} listener={2} count={3}", new Object[]{
                this, 
                getName(), 
                listener, 
                _changeSupport.getPropertyChangeListeners().length
            });
        }
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        _changeSupport.removePropertyChangeListener(listener);
        if (LOG.isLoggable(Level.FINE)) {
            // The count logged is the number of listeners after the removal.
            LOG.log(Level.FINE, "remove listener this={0} {1} listener={2} count={3}", new Object[]{
                this, 
                getName(), 
                listener, 
                _changeSupport.getPropertyChangeListeners().length
            });
        }
    }
    
    @Override
    public int hashCode() {
        return _delegate.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return _delegate.equals(obj);
    }
}
