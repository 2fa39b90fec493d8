/*
 * Creates one slide window container for each SlideWindowProvider in the default Lookup, restores
 * its saved layout, adds it to a caller's container, and later saves and closes them all. A focus
 * listener maps each new permanent focus owner to its enclosing container. setActiveSlideWindow
 * then deactivates the old window, activates the new one and notifies listeners. Focus can only
 * select windows that addAll has put in the list.
 */
package com.dalnono.elnero.util.ui.slide;

import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;

import org.openide.util.Lookup;
import org.openide.util.Utilities;
import org.openide.util.WeakListeners;

public class DefaultSlideWindowManager extends SlideWindowManager {
    private List<SlideWindowContainer> _slideWindows = new ArrayList<SlideWindowContainer>();
    private PropertyChangeSupport _changeSupport = new PropertyChangeSupport(this);
    private SlideWindowContainer _active = null;
    /**
     * Strong reference that keeps the focus listener alive. The KeyboardFocusManager holds it only
     * through a weak wrapper, so without this field focus tracking could stop.
     */
    private PropertyChangeListener _listener;

    public DefaultSlideWindowManager() {
        _listener = new FocusListener();

        KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        kfm.addPropertyChangeListener(WeakListeners.propertyChange(_listener, kfm));
    }

    @Override
    public void addAll(Container container) {
        Collection<? extends SlideWindowProvider> all = Lookup.getDefault().lookupAll(SlideWindowProvider.class);
        for (SlideWindowProvider provider : all) {
            SlideWindow slideWindow = provider.getSlideWindow();
            SlideWindowContainer swc = new SlideWindowContainer(slideWindow);
            // Bounds and pin state are restored before the add, so the container first appears at
            // its saved size and place.
            SlideWindowSerializer.getDefault().restore(swc);
            // Integer 1 is the add constraint, which a JLayeredPane reads as the layer index.
            container.add(swc, Integer.valueOf(1));
            _slideWindows.add(swc);
            slideWindow.opened();
        }
    }

    @Override
    public void closeAll() {
        for (SlideWindowContainer window : _slideWindows) {
            SlideWindow slideWindow = window.getSlideWindow();
            // State is saved before the deactivated and closed callbacks, so the stored bounds are
            // those the window had while open.
            SlideWindowSerializer.getDefault().save(window);
            slideWindow.deactivated();
            slideWindow.closed();

        }
        _slideWindows.clear();
    }

    @Override
    public List<SlideWindowContainer> getAll() {
        return Collections.unmodifiableList(_slideWindows);
    }

    private void setActiveSlideWindow(SlideWindowContainer sw) {
        // compareObjects treats two nulls as equal, so focus moving within one window, or outside
        // every window, fires nothing.
        if (!Utilities.compareObjects(_active, sw)) {
            SlideWindowContainer oldActive = _active;
            _active = sw;
            // The old window is deactivated before the new one is activated. A null on either side
            // just skips that half.
            if (oldActive != null) {
                setActivated(oldActive, false);
            }
            if (_active != null) {
                setActivated(_active, true);
            }
            _changeSupport.firePropertyChange("activeSlideWindowChanged", oldActive, _active);
        }
    }

    @Override
    public SlideWindow getActive() {
        return _active != null ? _active.getSlideWindow() : null;
    }

    @Override
    public JComponent getActiveContent() {
        SlideWindow activeSlideWindow = getActive();
        return activeSlideWindow != null ? activeSlideWindow.getComponent() : null;
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        _changeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        _changeSupport.removePropertyChangeListener(listener);
    }

    private void setActivated(SlideWindowContainer container, boolean activated) {
        SlideWindow slideWindow = container.getSlideWindow();
        // instanceof is false only for null here, so a container without a slide window is neither
        // notified nor repainted.
        if (slideWindow instanceof SlideWindow) {
            SlideWindow window = slideWindow;
            if (activated) {
                window.activated();
            } else {
                window.deactivated();
            }
            container.repaint();
        }
    }

    private class FocusListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if ("permanentFocusOwner".equals(evt.getPropertyName())) {
                // A null new value, as when focus leaves the application, fails this test, so the
                // last active window stays active.
                Object newVal = evt.getNewValue();
                if (newVal instanceof Component) {
                    Component comp = (Component) newVal;
                    SlideWindowContainer newActive = null;
                    // Walks from the focused component up through its parents. The break leaves
                    // only the inner search, so the outermost matching container wins. Focus in no
                    // slide window yields null and clears the active window.
                    while (comp != null) {
                        for (SlideWindowContainer sw : _slideWindows) {
                            if (comp.equals(sw)) {
                                newActive = sw;
                                break;
                            }
                        }
                        comp = comp.getParent();
                    }
                    setActiveSlideWindow(newActive);
                }
            }
        }
    }
}
