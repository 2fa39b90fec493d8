package com.dalnono.elnero.runregistry.item;

/**
 * Base for runnable items: no settings, configuration or help, and the item may be made a
 * favorite; subclasses supply the children, running and the favorite flag.
 */
public abstract class AbstractRunnableItem extends AbstractRunProviderItem implements RunnableItem {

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
        // Favoriting is allowed here, but storing the flag is left to subclasses. All the has*
        // methods return false, so the matching show* methods are never needed and do nothing.
        return true;
    }
}
