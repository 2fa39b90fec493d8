package com.dalnono.elnero.core;

/**
 * Ids are longs from a process-wide counter, compared numerically.
 */
public final class Guid implements Comparable<Guid> {
    private Long _value;
    
    private static long _lastValue = 0;

    private Guid(long value) {
        _value = new Long(value);
    }
    
    /**
     * Synchronized so concurrent calls never hand out the same value. Values start at 0 in each
     * run, and parse does not move the counter.
     */
    public static synchronized Guid create(){
        return new Guid(_lastValue++);
    }
    
    /**
     * Throws NumberFormatException for text that is not a decimal long.
     */
    public static Guid parse(String value){
        return new Guid(Long.valueOf(value));
    }

    @Override
    public int compareTo(Guid other) {
        return _value.compareTo(other._value);
    }

    @Override
    public int hashCode() {
        return _value.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        
        return equals((Guid)obj);
    }

    public boolean equals(Guid other){
        if(other == null) {
            return false;
        }
        return other._value.equals(_value);
    }

    @Override
    public String toString() {
        return _value.toString();
    }
}
