package com.dalnono.elnero.runregistry.item;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;

import java.util.Set;

/**
 * Base for category items (sets, hubs, groups). A category is not run as a whole and is never a
 * favorite unless a subclass says otherwise; subclasses supply the children.
 */
public abstract class AbstractRunCategoryItem extends AbstractRunnableItem implements RunCategoryItem {

    @Override
    public boolean canRun() {
        // This override and the others below replace AbstractRunnableItem's defaults: the category
        // cannot run, run() does nothing, and favoriting is off. setFavorite is ignored, so
        // isFavorite always returns false.
        return false;
    }

    @Override
    public void run(GraphID graphID, Set<EntityID> entities) {
    }

    @Override
    public boolean canFavorite() {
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
