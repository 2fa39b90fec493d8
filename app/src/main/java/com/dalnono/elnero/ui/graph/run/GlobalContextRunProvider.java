/*
 * Keeps per-component lists of run items computed from the global selection context, and tells
 * listeners with "itemsChanged" when the lists are rebuilt. Selection changes and filter text
 * changes schedule a rebuild. An atomic flag collapses repeated requests into one pending rebuild,
 * cleared after all known components are updated. Subclasses supply item creation and favorites
 * handling. updateItems() fills the two component keys "run-view" and "context-menu", because a
 * scheduled rebuild only refreshes keys already in the map.
 */
package com.dalnono.elnero.ui.graph.run;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.runregistry.RunProvider;
import com.dalnono.elnero.runregistry.item.RunProviderItem;
import com.dalnono.elnero.ui.graph.impl.SelectiveGlobalActionContext;
import com.dalnono.elnero.util.ui.WindowUtil;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * Base class for run view and context menu providers, that are based on the
 * Elnero global selection context.
 */
public abstract class GlobalContextRunProvider implements RunProvider {

    private static final Logger LOG = Logger.getLogger(GlobalContextRunProvider.class.getName());
    
    private final PropertyChangeSupport _changeSupport = new PropertyChangeSupport(this);
    /**
     * Maps a component key to its latest item list; each rebuild replaces the list.
     */
    private final Map<String, List<RunProviderItem>> _items = new HashMap<>();
    private final Map<String, String> _filterText = new HashMap<>();
    /**
     * True from the moment a rebuild is scheduled until updateAllItems has run.
     */
    private final AtomicBoolean _isUpdating = new AtomicBoolean(false);

    public GlobalContextRunProvider() {
        SelectiveGlobalActionContext.instance().addChangeListener(e -> {
            updateItemsLater();
        });
    }

    protected abstract List<RunProviderItem> createItems(String component, GraphID graphID, Set<EntityID> entityIDs);

    protected abstract void updateFavorites();
    
    @Override
    public List<RunProviderItem> getItems(String component) {
        List<RunProviderItem> items = _items.get(component);
        // Precondition: the component must already have been built by updateItems; otherwise null
        // is passed to unmodifiableList.
        return Collections.unmodifiableList(items);
    }

    public boolean isUpdating() {
        return _isUpdating.get();
    }
    
    @Override
    public void setFilterText(String component, String text) {
        String filterText = getFilterText(component);
        // Only a changed value schedules a rebuild. Setting "" for a component with no stored text
        // matches the default "" and does nothing, while setting null stores null and schedules a
        // rebuild.
        if (!Objects.equals(text, filterText)) {
            _filterText.put(component, text);
            updateItemsLater();
        }
    }

    @Override
    public String getFilterText(String component) {
        String filterText = _filterText.get(component);
        return filterText != null ? filterText : "";
    }

    protected void updateItems() {
        updateItems("run-view");
        updateItems("context-menu");
    }

    protected void updateItemsDebounced() {
        // getAndSet lets only the first caller start the timer; later calls are dropped until
        // updateAllItems clears the flag. The Swing timer fires once, on the event thread, after
        // 1000 ms.
        if (!_isUpdating.getAndSet(true)) {
            LOG.log(Level.FINE, "updateItemsDebounced: {0}", this);
            javax.swing.Timer t = new javax.swing.Timer(1000,
                    (__) -> {
                        updateAllItems();
                    });
            t.setRepeats(false);
            t.start();
        }
    }

    protected void updateItemsLater() {
        if (!_isUpdating.getAndSet(true)) {
            LOG.log(Level.FINE, "updateItemsLater: {0}", this);
            // Runs the update two event queue turns later, after events that
            // are already queued.
            SwingUtilities.invokeLater(() -> {
                SwingUtilities.invokeLater(() -> {
                    updateAllItems();
                });
            });
        }
    }


    /**
     * Rebuilds only keys already present; with an empty map nothing is rebuilt, but the flag is
     * still cleared and the event still fired.
     */
    private void updateAllItems() {
        for (String component : _items.keySet()) {
            updateItems(component);
        }
        // Cleared before listeners are notified, so a listener that requests another update can
        // schedule one.
        _isUpdating.set(false);
        fireItemsChanged();
    }

    protected void updateItems(String component) {
        LOG.log(Level.FINE, "updateItems start: {0}", this);
        SelectiveGlobalActionContext selection = SelectiveGlobalActionContext.instance();
        GraphID graphID = selection.getTopGraphID();
        Set<EntityID> selectedModelEntities = selection.getSelectedModelEntities();

        // The wait cursor appears only above 100 selected entities: 101 shows it, 100 does not.
        boolean showWait = selectedModelEntities != null && selectedModelEntities.size() > 100;
        try {
            if (showWait) {
                WindowUtil.showWaitCursor();
            }
            // Without a top graph the list is empty and createItems is not called.
            List<RunProviderItem> items = graphID != null ? createItems(component, graphID,
                    selectedModelEntities) : Collections.emptyList();
            _items.put(component, items);
            // Called after each component's list is stored, so updateItems() triggers it twice.
            updateFavorites();
        } finally {
            if (showWait) {
                WindowUtil.hideWaitCursor();
            }
        }
        LOG.log(Level.FINE, "updateItems end: {0}", this);
    }

    protected void fireItemsChanged() {
        // An old value of null makes PropertyChangeSupport fire; the new value is the live map.
        _changeSupport.firePropertyChange("itemsChanged", null, _items);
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
