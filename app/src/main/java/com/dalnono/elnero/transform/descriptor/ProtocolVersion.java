/*
 * Holds a protocol version as a major and a minor number. Instances are parsed from strings such
 * as "3" or "3.1", ordered major first and then minor, and equal when both numbers match. V2_0 and
 * V3_0 are the shared constants.
 */
package com.dalnono.elnero.transform.descriptor;

public final class ProtocolVersion implements Comparable<ProtocolVersion> {
    
    public static final ProtocolVersion V2_0 = new ProtocolVersion(2, 0);
    public static final ProtocolVersion V3_0 = new ProtocolVersion(3, 0);
    
    private int _major;
    private int _minor;
    
    public ProtocolVersion(int major, int minor) {
        _major = major;
        _minor = minor;
    }
    
    /**
     * Trims the text and splits it on dots. "3" gives 3.0 and "3.1" gives 3.1, while "1.2.3"
     * throws NumberFormatException. Null input throws NullPointerException from trim.
     */
    public static ProtocolVersion get(String version) throws NumberFormatException {
        version = version.trim();
        String[] split = version.split("\\.");
        // A single part parses the whole trimmed text. "3." splits to one part, but
        // Integer.valueOf("3.") then throws NumberFormatException, and so does "" or ".".
        if (split.length == 0 || split.length == 1) {
            return new ProtocolVersion(Integer.valueOf(version), 0);
        } else if (split.length == 2) {
            return new ProtocolVersion(Integer.valueOf(split[0]), Integer.valueOf(split[1]));
        } else {
            throw new NumberFormatException("Illegal version: " + version);
        }
    }
    
    /**
     * Only null or an empty string return the default; whitespace-only text goes to get and
     * throws.
     */
    public static ProtocolVersion get(String version, ProtocolVersion defaultProtocolVersion) {
        if (version == null || version.isEmpty()) {
            return defaultProtocolVersion;
        } else {
            return get(version);
        }
    }
    
    /**
     * Example: 3.0.gte(V2_0) is true, and 2.5.gte(V3_0) is false.
     */
    public boolean gte(ProtocolVersion other) {
        return compareTo(other) >= 0;
    }

    @Override
    public String toString() {
        return _major + "." + _minor;
    }

    @Override
    public int hashCode() {
        int hash = 5;
        hash = 23 * hash + this._major;
        hash = 23 * hash + this._minor;
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ProtocolVersion other = (ProtocolVersion) obj;
        if (this._major != other._major) {
            return false;
        }
        if (this._minor != other._minor) {
            return false;
        }
        return true;
    }

    @Override
    public int compareTo(ProtocolVersion o) {
        if(_major == o._major) {
            return compare(_minor, o._minor);
        } else {
            return compare(_major, o._major);
        }
    }    
    
    /**
     * Always yields exactly -1, 0 or 1, without subtraction, so no overflow.
     */
    private static int compare (int a, int b) {
        if (a > b) {
            return 1;
        } else if (a < b) {
            return -1;
        } else {
            return 0;
        }
    }
}
