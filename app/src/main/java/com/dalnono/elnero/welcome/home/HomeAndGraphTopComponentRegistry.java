/*
 * Tracks which graph editor or home tab is the current top-most one. It listens to the window
 * system's TopComponent registry and fires PROP_TOPMOST to its own listeners whenever that
 * changes. The constructor registers the listener and seeds the top-most value from the activated
 * component, or else from the first matching opened one. Activation events move the top-most to a
 * newly activated graph or home tab, or clear it when another editor takes over from one. Close
 * events clear it once no editor remains open.
 */
package com.dalnono.elnero.welcome.home;

import com.dalnono.elnero.ui.graph.data.GraphDataObject;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashSet;
import java.util.Set;

import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

/**
 * Listens to the TopComponent.Registry and determines the current top-most graph editor or home tab. The top-most
 * becomes null when another editor is activated or the last editor is closed.
 *
 */
class HomeAndGraphTopComponentRegistry implements PropertyChangeListener {

    public static final String PROP_TOPMOST = "topmost";
    private final PropertyChangeSupport _support = new PropertyChangeSupport(this);
    private TopComponent _topMost;
    private TopComponent.Registry _registry;

    HomeAndGraphTopComponentRegistry() {
        _registry = TopComponent.getRegistry();
        _registry.addPropertyChangeListener(this);

        // Prefer the activated component. Only when it is neither a graph editor nor the home tab
        // does the loop fall back to the first matching opened one, and that can leave _topMost
        // null.
        TopComponent active = asGraphOrHomeEditor(_registry.getActivated());
        if (active == null) {
            for (TopComponent tc : _registry.getOpened()) {
                if (isGraphOrHomeEditor(tc)) {
                    _topMost = tc;
                    break;
                }
            }
        } else {
            _topMost = active;
        }
    }

    public TopComponent getTopmost() {
        return _topMost;
    }

    private void setTopmost(TopComponent tc) {
        // Events fire only on a change of reference, so re-activating the same tab notifies no
        // listener.
        if (_topMost != tc) {
            TopComponent old = _topMost;
            _topMost = tc;
            firePropertyChanged(PROP_TOPMOST, old, _topMost);
        }
    }

    public TopComponent getActive() {
        TopComponent active = _registry.getActivated();
        if (isGraphOrHomeEditor(active)) {
            return active;
        }

        return null;
    }

    public Set<TopComponent> getOpen() {
        Set<TopComponent> open = new HashSet<TopComponent>();
        for (TopComponent tc : _registry.getOpened()) {
            if (isGraphOrHomeEditor(tc)) {
                open.add(tc);
            }
        }

        return open;
    }

    public static boolean isGraphEditor(TopComponent tc) {
        // A graph editor is recognised by a GraphDataObject in its lookup rather than by its
        // class, and null yields false.
        return (tc != null && tc.getLookup().lookup(GraphDataObject.class) != null);
    }

    public static boolean isHome(TopComponent tc) {
        return (tc instanceof HomeTopComponent);
    }

    public static boolean isGraphOrHomeEditor(TopComponent tc) {
        return isHome(tc) || isGraphEditor(tc);
    }

    private static TopComponent asGraphOrHomeEditor(TopComponent tc) {
        if (isGraphOrHomeEditor(tc)) {
            return tc;
        }

        return null;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        String type = evt.getPropertyName();
        if (TopComponent.Registry.PROP_ACTIVATED.equals(type)) {
            TopComponent newActive = (TopComponent) evt.getNewValue();
            TopComponent oldActive = (TopComponent) evt.getOldValue();
            // Activating a non-editor window such as a palette leaves the top-most untouched. It
            // is cleared only when focus moves from a graph or home tab to some other editor
            // component.
            if (isGraphOrHomeEditor(newActive)) {
                setTopmost(newActive);
            } else if (isGraphOrHomeEditor(oldActive)
                    && WindowManager.getDefault().isEditorTopComponent(newActive)) {
                setTopmost(null);
            }
        } else if (TopComponent.Registry.PROP_TC_CLOSED.equals(type)) {
            // The closed component arrives as the event's new value. The top-most is cleared only
            // if it is that component and no open component is an editor, so closing one graph
            // while other editors stay open keeps the reference until the next activation event.
            TopComponent tc = (TopComponent)evt.getNewValue();
            boolean foundEditor = false;
            for (TopComponent openTC : _registry.getOpened()) {
                if(WindowManager.getDefault().isEditorTopComponent(openTC)){
                    foundEditor = true;
                    break;
                }
            }
            if(tc == _topMost && !foundEditor){
                setTopmost(null);
            }
        }

    }

    public void addPropertyChangeListener(PropertyChangeListener pcl) {
        _support.addPropertyChangeListener(pcl);
    }

    public void removePropertyChangeListener(PropertyChangeListener pcl) {
        _support.removePropertyChangeListener(pcl);
    }

    protected void firePropertyChanged(String property, Object oldValue, Object newValue) {
        _support.firePropertyChange(property, oldValue, newValue);
    }
}
