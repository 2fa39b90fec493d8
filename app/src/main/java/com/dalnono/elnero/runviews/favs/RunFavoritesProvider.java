/*
 * Collects favorite runnable items for each run provider and offers them as one grouped favorites
 * item. setFavorites stores a provider's list and fires an itemsChanged property change. getItems
 * then walks the providers in comparator order, renames each item with its provider's class name
 * as a prefix, and wraps them all in a single FavoritesItem. Filter text is kept per component
 * name, and any non-empty text for a component hides the favorites there. The run method does
 * nothing, and isUpdating always returns false.
 */
package com.dalnono.elnero.runviews.favs;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.runregistry.RunProvider;
import com.dalnono.elnero.runregistry.RunProviderComparator;
import com.dalnono.elnero.runregistry.favs.RunFavorites;
import com.dalnono.elnero.runregistry.item.RunProviderItem;
import com.dalnono.elnero.runregistry.item.RunnableItem;
import com.dalnono.elnero.util.StringUtilities;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.Action;
import javax.swing.Icon;

public class RunFavoritesProvider extends RunFavorites implements RunProvider {
    private final PropertyChangeSupport _changeSupport = new PropertyChangeSupport(this);
    /**
     * Ordered by RunProviderComparator, so groups appear in that order, and providers the
     * comparator ranks as equal share one entry.
     */
    private final Map<RunProvider, List<RunnableItem>> _items = new TreeMap(new RunProviderComparator());
    /**
     * Filter text keyed by component name; setting it fires no change event.
     */
    private Map<String, String> _filterText = new HashMap<String, String>();

    public int getPosition() {
        return 10;
    }

    @Override
    public void setFavorites(RunProvider runProvider, List<RunnableItem> items) {
        // Replaces any earlier list for the same provider. The caller's list itself is stored, so
        // later changes to it show up in the next getItems call.
        _items.put(runProvider, items);
        fireItemsChanged();
    }

    @Override
    public List<RunProviderItem> getItems(String component) {
        // Null or empty filter text shows the favorites; any other text returns none.
        if (!StringUtilities.isNullOrEmpty(getFilterText(component))) {
            return Collections.EMPTY_LIST;
        }

        List<RunnableItem> favorites = new ArrayList();
        for (Map.Entry<RunProvider, List<RunnableItem>> entry : _items.entrySet()) {
            // Example: an item named build from provider class FooProvider becomes
            // FooProvider.build, so equal item names from two providers stay distinct.
            String namePrefix = entry.getKey().getClass().getSimpleName();

            // Items keep the order of each provider's list.
            for (RunnableItem runnableItem : entry.getValue()) {
                String name = namePrefix + '.' + runnableItem.getName();
                favorites.add(new UniqueNameRunnableItem(name, runnableItem));
            }
        }

        // When there are no favorites, an empty list is returned rather than an empty group.
        if (favorites.isEmpty()) {
            return Collections.EMPTY_LIST;
        } else {
            // The cast lets the single FavoritesItem fit the List<RunProviderItem> return type.
            return Collections.singletonList((RunProviderItem) new FavoritesItem(favorites));
        }
    }

    @Override
    public void run(List<RunProviderItem> items, GraphID graphID, Set<EntityID> entities) {
    }

    @Override
    public boolean isUpdating() {
        return false;
    }

    private void fireItemsChanged() {
        // The old value is null, so PropertyChangeSupport fires every time; the new value is the
        // live map, not a copy.
        _changeSupport.firePropertyChange("itemsChanged", null, _items);
    }

    /**
     * A later call for the same component replaces the earlier text.
     */
    public void setFilterText(String component, String text) {
        _filterText.put(component, text);
    }

    public String getFilterText(String component) {
        return _filterText.get(component);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        _changeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        _changeSupport.removePropertyChangeListener(listener);
    }

    /**
     * Wraps a favorite so that only getName changes; every other call, including listener
     * registration, goes to the wrapped item.
     */
    private static class UniqueNameRunnableItem implements RunnableItem {

        private final String _name;
        private final RunnableItem _delegate;

        public UniqueNameRunnableItem(String name, RunnableItem delegate) {
            _name = name;
            _delegate = delegate;
        }

        @Override
        public String getName() {
            // Returns the prefixed name built in getItems, not the wrapped item's own name.
            return _name;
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
        public Icon getIcon() {
            return _delegate.getIcon();
        }

        @Override
        public boolean isExpandedByDefault() {
            return _delegate.isExpandedByDefault();
        }

        @Override
        public List<? extends RunProviderItem> getChildren() {
            return _delegate.getChildren();
        }

        @Override
        public boolean canRun() {
            return _delegate.canRun();
        }

        @Override
        public void run(GraphID graphID, Set<EntityID> entities) {
            _delegate.run(graphID, entities);
        }

        @Override
        public boolean hasSettings() {
            return _delegate.hasSettings();
        }

        @Override
        public void showSettings() {
            _delegate.showSettings();
        }

        @Override
        public boolean hasConfig() {
            return _delegate.hasConfig();
        }

        @Override
        public void showConfig() {
            _delegate.showConfig();
        }

        @Override
        public boolean hasHelp() {
            return _delegate.hasHelp();
        }

        @Override
        public void showHelp() {
            _delegate.showHelp();
        }

        @Override
        public boolean canFavorite() {
            return _delegate.canFavorite();
        }

        @Override
        public void setFavorite(boolean favorite) {
            _delegate.setFavorite(favorite);
        }

        @Override
        public boolean isFavorite() {
            return _delegate.isFavorite();
        }

        @Override
        public String getLafPrefix() {
            return _delegate.getLafPrefix();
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
        public boolean isShowIn(String componentName) {
            return _delegate.isShowIn(componentName);
        }

        @Override
        public boolean isRememberPage() {
            return _delegate.isRememberPage();
        }

        @Override
        public void addPropertyChangeListener(PropertyChangeListener listener) {
            _delegate.addPropertyChangeListener(listener);
        }

        @Override
        public void removePropertyChangeListener(PropertyChangeListener listener) {
            _delegate.removePropertyChangeListener(listener);
        }
    }
}
