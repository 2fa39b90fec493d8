package com.dalnono.elnero.runregistry.item;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Collections;
import java.util.List;

import javax.swing.Action;
import javax.swing.Icon;

/**
 * Base for run items: no description, icon or actions, collapsed, shown in every component;
 * subclasses supply the name and display name.
 */
public abstract class AbstractRunProviderItem implements RunProviderItem {
    private final PropertyChangeSupport _changeSupport = new PropertyChangeSupport(this);

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public Icon getIcon() {
        return null;
    }

    @Override
    public String getLafPrefix() {
        return null;
    }

    @Override
    public boolean isExpandedByDefault() {
        return false;
    }

    @Override
    public List<Action> getContextActions() {
        // These empty lists cannot be modified. A subclass that offers actions must override these
        // methods and return its own lists.
        return Collections.emptyList();
    }

    @Override
    public List<Action> getToolbarActions() {
        return Collections.emptyList();
    }

    @Override
    public boolean isShowIn(String component) {
        // True for any component name, including null.
        return true;
    }

    @Override
    public boolean isRememberPage() {
        return false;
    }

    /**
     * Tells listeners (the tree row showing this item) to repaint it.
     */
    protected void fireItemChanged() {
        // The old value is null, so PropertyChangeSupport always fires, even when nothing visible
        // has changed.
        _changeSupport.firePropertyChange(PROP_ITEM_CHANGED, null, this);
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        _changeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        _changeSupport.removePropertyChangeListener(listener);
    }
}
