package com.dalnono.elnero.core;

/**
 * Ids are longs, compared numerically; their text form is unsigned base 36.
 */
public class Guid implements Comparable<Guid> {
    private Long _value;
    
    private static long _lastValue = 0;

    protected Guid(long value) {
        _value = new Long(value);
    }

    /**
     * A new random value, so new ids do not clash with ids read back from saved graphs.
     */
    protected Guid() {
        this(java.util.concurrent.ThreadLocalRandom.current().nextLong());
    }

    public long getValue() {
        return _value;
    }
    
    /**
     * Synchronized so concurrent calls never hand out the same value. Values start at 0 in each
     * run, and parse does not move the counter.
     */
    public static synchronized Guid create(){
        return new Guid(_lastValue++);
    }
    
    /**
     * Reads the toString form back. Throws NumberFormatException for text that is not base 36.
     */
    public static Guid parse(String value){
        return new Guid(Long.parseUnsignedLong(value.toLowerCase(), 36));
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
        return Long.toUnsignedString(_value, 36);
    }
}
