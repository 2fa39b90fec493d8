/*
 * Mutable holder of two values with value-based equality over both slots; StandAloneCollectionRule
 * receives one that pairs a collection EntityID with its ViewEntity.
 */
package com.dalnono.elnero.graph.store.views.impl.structures;

import java.util.Objects;

public class Pair<T1, T2> {

    private T1 _one;
    private T2 _two;

    /**
     * Leaves both values null until the setters are called.
     */
    public Pair() {
    }

    public Pair(T1 one, T2 two) {
        _one = one;
        _two = two;
    }

    public T1 getOne() {
        return _one;
    }

    public T2 getTwo() {
        return _two;
    }

    public void setOne(T1 one) {
        _one = one;
    }

    public void setTwo(T2 two) {
        _two = two;
    }

    @Override
    public String toString() {
        return "Pair{" + "_one=" + _one + ", _two=" + _two + '}';
    }

    /**
     * Depends on both values, so changing either one through a setter while the pair is a key in a
     * hash map or set can make lookups for it fail.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 97 * hash + Objects.hashCode(this._one);
        hash = 97 * hash + Objects.hashCode(this._two);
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
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Pair other = (Pair) obj;
        if (!Objects.equals(this._one, other._one)) {
            return false;
        }
        if (!Objects.equals(this._two, other._two)) {
            return false;
        }
        return true;
    }

}
