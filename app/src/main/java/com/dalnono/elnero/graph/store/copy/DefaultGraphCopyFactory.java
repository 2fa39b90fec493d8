package com.dalnono.elnero.graph.store.copy;

/**
 * This is used when the lookup doesn't pick up the actual copy factory.
 */
public class DefaultGraphCopyFactory extends GraphCopyFactory {

    @Override
    public GraphCopier create() {
        // A fresh copier is returned on each call, so copiers hold no state between copies.
        return new DefaultGraphCopier();
    }
}
