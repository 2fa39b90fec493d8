package com.dalnono.elnero.runregistry.item;

/**
 * Runnable item that groups other items (e.g. a transform set); running it runs all its children.
 */
public interface RunCategoryItem extends RunnableItem {
}
