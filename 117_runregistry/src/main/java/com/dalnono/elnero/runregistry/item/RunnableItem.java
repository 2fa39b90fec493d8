package com.dalnono.elnero.runregistry.item;

import java.util.List;

import org.openide.nodes.Node;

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
    
    void run(Node[] selectedNodes);

    boolean canFavorite();
    void setFavorite(boolean favorite);
    boolean isFavorite();
}
