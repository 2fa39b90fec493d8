/*
 * Contract for one source of run items: it lists items per component, keeps a filter text per
 * component, runs chosen items against a graph and entity set, reports a pending rebuild, and
 * announces item changes.
 */
package com.dalnono.elnero.runregistry;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.runregistry.item.RunProviderItem;

import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Set;

public interface RunProvider {
    /**
     * Property fired when the item list is replaced; GlobalContextRunProvider sends the new list
     * as the new value.
     */
    public static final String PROP_ITEMS_CHANGED = "itemsChanged";
    int getPosition();
    /**
     * Items for one component ("run-view" or "context-menu"), filtered by that component's text.
     */
    List<RunProviderItem> getItems(String component);
    void setFilterText(String component, String text);
    String getFilterText(String component);
    void run(List<RunProviderItem> items, GraphID graphID, Set<EntityID> entities);
    boolean isUpdating();
    void addPropertyChangeListener(PropertyChangeListener listener);
    void removePropertyChangeListener(PropertyChangeListener listener);
}
