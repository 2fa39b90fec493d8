package com.dalnono.elnero.runviews.favs;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.runregistry.item.AbstractRunProviderItem;
import com.dalnono.elnero.runregistry.item.RunCategoryItem;
import com.dalnono.elnero.runregistry.item.RunProviderItem;
import com.dalnono.elnero.runregistry.item.RunnableItem;

import java.util.List;
import java.util.Set;

import javax.swing.Icon;

/**
 * The single "Favorites" group holding the favorite items of all run providers. The group itself
 * cannot be run, configured or made a favorite; its children can.
 */
class FavoritesItem extends AbstractRunProviderItem implements RunCategoryItem {
    private static final Icon ICON = new FavoritesIcon();

    /**
     * The list is held as given, not copied, so changes its owner makes show up in getChildren.
     */
    private final List<RunnableItem> _favorites;

    public FavoritesItem(List<RunnableItem> favorites) {
        _favorites = favorites;
    }

    @Override
    public String getName() {
        // The name is built from the display name, so changing the display text changes the name
        // too.
        return "elnero.builtin." + getDisplayName();
    }

    @Override
    public String getDisplayName() {
        return "Favorites";
    }

    @Override
    public Icon getIcon() {
        return ICON;
    }

    @Override
    public String getLafPrefix() {
        return "run-favorites";
    }

    @Override
    public List<? extends RunProviderItem> getChildren() {
        return _favorites;
    }

    @Override
    public boolean canRun() {
        // The group never runs, so run() below does nothing.
        return false;
    }

    @Override
    public void run(GraphID graphID, Set<EntityID> entities) {
    }

    @Override
    public boolean hasSettings() {
        return false;
    }

    @Override
    public void showSettings() {
    }

    @Override
    public boolean hasConfig() {
        return false;
    }

    @Override
    public void showConfig() {
    }

    @Override
    public boolean hasHelp() {
        return false;
    }

    @Override
    public void showHelp() {
    }

    @Override
    public boolean canFavorite() {
        // The group never becomes a favorite: setFavorite ignores the call and isFavorite stays
        // false.
        return false;
    }

    @Override
    public void setFavorite(boolean favorite) {
    }

    @Override
    public boolean isFavorite() {
        return false;
    }
}
