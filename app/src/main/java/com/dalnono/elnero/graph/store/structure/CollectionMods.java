/*
 * Immutable per-entity record of how many entities were added and removed and the resulting entity
 * count; GraphStructureMods stores one per entity ID in its collection map.
 */
package com.dalnono.elnero.graph.store.structure;

public class CollectionMods {
    private final int _entitiesAdded;
    private final int _entitiesRemoved;
    private final int _entityCount;

    public CollectionMods(int entitiesAdded, int entitiesRemoved, int entityCount) {
        _entitiesAdded = entitiesAdded;
        _entitiesRemoved = entitiesRemoved;
        _entityCount = entityCount;
    }

    public int getEntitiesAdded() {
        return _entitiesAdded;
    }

    public int getEntitiesRemoved() {
        return _entitiesRemoved;
    }

    public int getEntityCount() {
        return _entityCount;
    }

    @Override
    public String toString() {
        // The text uses the short labels added, removed and count rather than the field names.
        return "CollectionMods{" +
                "added=" + _entitiesAdded +
                ", removed=" + _entitiesRemoved +
                ", count=" + _entityCount +
                '}';
    }
}
