package com.dalnono.elnero.runregistry;

import com.dalnono.elnero.runregistry.item.RunProviderItem;

import java.beans.PropertyChangeListener;
import java.util.List;

import org.openide.nodes.Node;

public interface RunProvider {
    /**
     * Fired when a provider's item list changes; GlobalContextRunProvider passes the new list as
     * the new value.
     */
    public static final String PROP_ITEMS_CHANGED = "itemsChanged";
    int getPosition();
    List<RunProviderItem> getItems();
    void run(List<RunProviderItem> items, Node[] context);
    boolean isUpdating();
    void addPropertyChangeListener(PropertyChangeListener listener);
    void removePropertyChangeListener(PropertyChangeListener listener);
}
