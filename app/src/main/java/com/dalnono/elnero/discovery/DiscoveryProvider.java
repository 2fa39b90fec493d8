/*
 * Implemented per item type, paired with a DiscoveryItems subclass whose batches it both reduces
 * and applies.
 */
package com.dalnono.elnero.discovery;

public interface DiscoveryProvider<T extends DiscoveryItems> {
    T getNewAndMerged(T discovered);
    void apply(T items);
}
