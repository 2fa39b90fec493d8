/*
 * Immutable value that pairs an int field code with an ascending or descending flag. Equality and
 * hashing both use the two parts, so equal instances can serve as the same map key or set element.
 */
package com.dalnono.elnero.graph.store.data.sort;

/**
 * A field to sort by along with ascending/descending.
 * 
 */
public class SortField {
    /**
     * Plain int code, stored as given with no range check.
     */
    private final int _field;
    private final boolean _ascending;

    public SortField(int field, boolean ascending) {
        _field = field;
        _ascending = ascending;
    }

    public int getField() {
        return _field;
    }

    public boolean isAscending() {
        return _ascending;
    }

    @Override
    public String toString() {
        return "SortField{" + "field=" + _field + ", ascending=" + _ascending + '}';
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // The field is folded in first and the direction second; for example field 2 ascending
        // gives 89*(89*7+2)+1 = 55626.
        hash = 89 * hash + this._field;
        hash = 89 * hash + (this._ascending ? 1 : 0);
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
        // An exact class comparison, so an instance of a subclass never equals a plain SortField.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final SortField other = (SortField) obj;
        if (this._field != other._field) {
            return false;
        }
        return this._ascending == other._ascending;
    }
    
}
