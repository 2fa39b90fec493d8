/*
 * Property keys for link endpoints, entity link lists and pinned flags in artifacts.
 */
package com.dalnono.graph.store.pandora.structure;

public interface StructureMapKey {
    String SOURCE = "source";
    String TARGET = "target";
    String IN = "in";
    String OUT = "out";
    String PINNED = "pinned";
}
