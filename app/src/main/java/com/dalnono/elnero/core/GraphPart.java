/*
 * Pairs a graph ID with a part ID as an immutable key. equals and hashCode combine both IDs, and
 * toString prints them as graph->part.
 */
package com.dalnono.elnero.core;

public abstract class GraphPart<ID extends Guid> { 
    private final GraphID _graphID;
    private final ID _partID;

    public GraphPart(GraphID graphID, ID partID) {
        _graphID = graphID;
        _partID = partID;
    }

    public GraphID getGraphID() {
        return _graphID;
    }

    public ID getID() {
        return _partID;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // Null IDs hash as 0, which matches equals treating two nulls as equal.
        hash = 17 * hash + (this._graphID != null ? this._graphID.hashCode() : 0);
        hash = 17 * hash + (this._partID != null ? this._partID.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // An exact class match is required, so a GraphEntity never equals a GraphLink, even with
        // identical IDs.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final GraphPart<?> other = (GraphPart<?>) obj;
        if (this._graphID != other._graphID && (this._graphID == null || !this._graphID.equals(other._graphID))) {
            return false;
        }
        return this._partID == other._partID || (this._partID != null && this._partID.equals(other._partID));
    }
    
    @Override
    public String toString() {
        return getGraphID() + "->" + getID();
    }
}
