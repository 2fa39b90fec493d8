package com.dalnono.elnero.licensing;

import org.openide.util.Lookup;

/**
 * Tells the user that the product of the current licence does not allow a capability.
 */
public abstract class ProductRestrictionsErrorDisplayer {

    /**
     * Throws if no displayer is registered, so callers never get null.
     */
    public static ProductRestrictionsErrorDisplayer getDefault() {
        // Looked up on each call, so a displayer registered later is still found.
        ProductRestrictionsErrorDisplayer displayer = Lookup.getDefault().lookup(ProductRestrictionsErrorDisplayer.class);
        if (displayer == null) {
            throw new IllegalStateException("Product restrictions error displayer not found.");
        }
        return displayer;
    }

    public abstract void show(String message);
}
