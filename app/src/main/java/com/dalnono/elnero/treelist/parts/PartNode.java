package com.dalnono.elnero.treelist.parts;

import com.dalnono.elnero.core.ElneroPart;
import com.dalnono.elnero.core.Guid;

/**
 * Row node of a parts outline. It holds only the part ID; the part itself is read from the
 * treelist model when needed. Nodes with the same ID are equal.
 */
public class PartNode<PartID extends Guid, Part extends ElneroPart<PartID>> {
    private final PartID _partID;

    public PartNode(PartID partID) {
        _partID = partID;
    }

    public PartID getPartID() {
        return _partID;
    }

    @Override
    public int hashCode() {
        // Hash and equality use only the ID, so a new node for the same part matches the old one
        // in maps and sets. A null ID matches only other nodes with a null ID.
        return _partID != null ? _partID.hashCode() : 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PartNode)) {
            return false;
        }
        // An unchecked cast. The IDs are simply compared with equals, whatever the other node's
        // type parameters.
        PartID other = (PartID) ((PartNode) obj).getPartID();
        return _partID != null ? _partID.equals(other) : other == null;
    }

    @Override
    public String toString() {
        return String.valueOf(_partID);
    }
}
