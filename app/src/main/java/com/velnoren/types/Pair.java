package com.velnoren.types;

/**
 * Two values kept together.
 */
public class Pair {
    /**
     * No equals or hashCode, so pairs of equal values are not equal.
     */
    private final Object _first;
    private final Object _second;

    public Pair(Object first, Object second) {
        _first = first;
        _second = second;
    }

    public Object getFirst() {
        return _first;
    }

    public Object getSecond() {
        return _second;
    }
}
