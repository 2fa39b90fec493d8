/*
 * Declares a run item that can nest children, expose settings, config and help, run against a
 * graph's entities, and be marked as a favorite.
 */
package com.dalnono.elnero.runregistry.item;

import java.util.List;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;

import java.util.Set;

public interface RunnableItem extends RunProviderItem {

    /**
     * Items can nest; each child is itself a RunProviderItem.
     */
    List<? extends RunProviderItem> getChildren();

    boolean canRun();

    boolean hasSettings();

    void showSettings();

    boolean hasConfig();

    void showConfig();
    
    boolean hasHelp();

    void showHelp();
    
    /**
     * Unlike RunProvider.run, this takes no item list, only the graph and the entity set.
     */
    void run(GraphID graphID, Set<EntityID> entities);

    boolean canFavorite();
    void setFavorite(boolean favorite);
    boolean isFavorite();
}
