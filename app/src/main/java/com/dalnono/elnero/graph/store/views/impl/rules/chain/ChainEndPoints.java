/*
 * Holds the two end points of a chain as a value pair, either of which may be null, with equals
 * and hashCode agreeing so that pairs can act as map or set keys.
 */
package com.dalnono.elnero.graph.store.views.impl.rules.chain;

import com.dalnono.elnero.core.EntityID;

import java.util.Objects;

/**
 * A simple pair of the entities at the ends of a chain.
 */
class ChainEndPoints {

    private final EntityID _endPt1;
    private final EntityID _endPt2;

    public ChainEndPoints(EntityID endPt1, EntityID endPt2) {
        this._endPt1 = endPt1;
        this._endPt2 = endPt2;
    }

    public EntityID getEndPt1() {
        return _endPt1;
    }

    public EntityID getEndPt2() {
        return _endPt2;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // Objects.hashCode turns a null end point into 0. For hashes h1 and h2 the result is 19663
        // + 53*h1 + h2, so swapped pairs usually hash differently.
        hash = 53 * hash + Objects.hashCode(this._endPt1);
        hash = 53 * hash + Objects.hashCode(this._endPt2);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Uses an exact class check rather than instanceof, so an instance of a subclass never
        // equals a ChainEndPoints.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ChainEndPoints other = (ChainEndPoints) obj;
        // Compares in order, so (a, b) and (b, a) are not equal.
        if (!Objects.equals(this._endPt1, other._endPt1)) {
            return false;
        }
        if (!Objects.equals(this._endPt2, other._endPt2)) {
            return false;
        }
        return true;
    }   
}
