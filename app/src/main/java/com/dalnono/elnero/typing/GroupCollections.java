/*
 * Combines several group collections into one compound collection built by
 * CompoundGroupCollection.
 */
package com.dalnono.elnero.typing;

import com.dalnono.elnero.typing.collections.CompoundGroupCollection;

public class GroupCollections {
    private GroupCollections() {
    }
    
    public static GroupCollection add(GroupCollection... collections) {
        return new CompoundGroupCollection(collections);
    }
}
