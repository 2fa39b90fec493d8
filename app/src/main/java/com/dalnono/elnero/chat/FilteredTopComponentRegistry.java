/*
 * Follows the platform TopComponent registry and narrows it to the windows a subclass accepts
 * through isTracked, re-firing opened, closed, activated and topmost events for those windows
 * only. Topmost is the last tracked window to be activated and stays set while focus moves to
 * non-editor windows, so it can differ from the activated window. It is cleared when it closes or
 * when an untracked editor window opens or is activated. isTracked runs during construction,
 * before subclass fields are initialized, so implementations must not depend on their own state.
 */
package com.dalnono.elnero.chat;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashSet;
import java.util.Set;

import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

public abstract class FilteredTopComponentRegistry {

    public static final String PROP_OPENED = "opened";
    public static final String PROP_CLOSED = "closed";
    public static final String PROP_ACTIVATED = "activated";
    public static final String PROP_TOPMOST = "topmost";
    private TopComponent _topmost;
    private TopComponent.Registry _registry;
    private PropertyChangeSupport _support = new PropertyChangeSupport(this);


    public FilteredTopComponentRegistry() {
        this(TopComponent.getRegistry());
    }

    public FilteredTopComponentRegistry(TopComponent.Registry registry) {
        _registry = registry;
        _registry.addPropertyChangeListener(new RegistryListener());
        init();
    }

    public abstract boolean isTracked(TopComponent tc);

    /**
     * Prefers the activated window if tracked, else the first tracked window the opened set
     * yields, whose order the registry decides; _topmost is assigned directly, so no event fires.
     */
    private void init() {
        TopComponent active = getActive();
        if (active == null) {
            Set<TopComponent> opened = _registry.getOpened();
            for (TopComponent tc : opened) {
                if (isTracked(tc)) {
                    _topmost = tc;
                    return;
                }
            }
        } else {
            _topmost = active;
        }
    }

    public synchronized TopComponent getTopmost() {
        return _topmost;
    }

    private void setTopmost(TopComponent tc) {
        // Compares by identity and fires only on a real change; old and new values may each be
        // null.
        if (_topmost != tc) {
            TopComponent old = _topmost;
            _topmost = tc;
            firePropertyChanged(PROP_TOPMOST, old, _topmost);
        }
    }

    public synchronized TopComponent getActive() {
        // isTracked receives whatever getActivated returns, including null.
        TopComponent active = _registry.getActivated();
        if (isTracked(active)) {
            return active;
        }
        return null;
    }

    public synchronized Set<TopComponent> getOpen() {
        // A fresh set is filtered on every call, so the caller owns it.
        Set<TopComponent> open = new HashSet<TopComponent>();
        for (TopComponent tc : _registry.getOpened()) {
            if (isTracked(tc)) {
                open.add(tc);
            }
        }
        return open;
    }

    private TopComponent asTracked(TopComponent tc) {
        if (isTracked(tc)) {
            return tc;
        }
        return null;
    }

    public void forceUpdate() {
        // Unlike the listener, this replaces topmost with null whenever the activated window is
        // untracked, editor or not.
        TopComponent active = getActive();
        setTopmost(active);
    }

    public synchronized void addPropertyChangeListener(PropertyChangeListener pcl) {
        _support.addPropertyChangeListener(pcl);
    }

    public synchronized void removePropertyChangeListener(PropertyChangeListener pcl) {
        _support.removePropertyChangeListener(pcl);
    }

    protected synchronized void firePropertyChanged(String property, Object oldValue, Object newValue) {
        _support.firePropertyChange(property, oldValue, newValue);
    }


    private class RegistryListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            String type = evt.getPropertyName();
            // Example: moving focus from chat window A to chat window B makes B topmost and fires
            // activated (A, B); moving from A to a non-editor window keeps A topmost but fires
            // activated (A, null); if neither window is tracked nothing fires.
            if (TopComponent.Registry.PROP_ACTIVATED.equals(type)) {
                TopComponent newActive = (TopComponent) evt.getNewValue();
                TopComponent oldActive = (TopComponent) evt.getOldValue();
                if (isTracked(newActive)) {
                    setTopmost(newActive);
                    // The old value is reported only if it was tracked, so listeners never see an
                    // untracked window here.
                    firePropertyChanged(PROP_ACTIVATED, asTracked(oldActive), newActive);
                } else if (isTracked(oldActive)) {
                    if (WindowManager.getDefault().isEditorTopComponent(newActive)) {
                        setTopmost(null);
                    }
                    firePropertyChanged(PROP_ACTIVATED, oldActive, null);
                }
            } else if (TopComponent.Registry.PROP_TC_OPENED.equals(type)) {
                TopComponent tc = (TopComponent) evt.getNewValue();
                if (isTracked(tc)) {
                    firePropertyChanged(PROP_OPENED, null, tc);
                } else if (WindowManager.getDefault().isEditorTopComponent(tc)) {
                    setTopmost(null);
                }
            } else if (TopComponent.Registry.PROP_TC_CLOSED.equals(type)) {
                TopComponent tc = (TopComponent) evt.getNewValue();
                // Topmost is cleared before the closed event fires, so listeners handling the
                // close already see the new topmost.
                if (tc == _topmost) {
                    setTopmost(null);
                }
                if (isTracked(tc)) {
                    firePropertyChanged(PROP_CLOSED, null, tc);
                }
            }

        }
    }
}
