package com.dalnono.elnero.runregistry.item;

/**
 * Item standing for a run in progress (a running transform or machine), shown below the item that
 * started it.
 */
public interface RunningItem extends RunProviderItem {
}
