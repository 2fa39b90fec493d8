/*
 * Holds a major and a minor number, parses them from text such as "2.5" and prints them back the
 * same way. Versions are ordered by major number, then minor number. equals and hashCode use the
 * same two fields, so equal versions hash alike.
 */
package com.dalnono.elnero.transform.descriptor;

public final class ProtocolVersion implements Comparable<ProtocolVersion>
{
    /**
     * A shared instance for version 2.0.
     */
    public static final ProtocolVersion V2_0 = new ProtocolVersion(2, 0);
    
    private int _major;
    private int _minor;
    
    /**
     * Creates a new instance of ProtocolVersion.
     * 
     * @param major the major version 
     * @param minor the minor version
     */
    public ProtocolVersion(int major, int minor)
    {
        _major = major;
        _minor = minor;
    }
    
    /**
     * Creates a new instance of ProtocolVersion.
     * 
     * @param version the version string.
     * @return The protocol version
     * @throws NumberFormatException The <code>version</code> was not a valid 
     * version string.
     */
    public static ProtocolVersion get(String version) throws NumberFormatException
    {
        // version must be non-null. Trimming lets " 2.5 " parse, and the dot is escaped because
        // split takes a regular expression.
        version = version.trim();
        String[] parts = version.split("\\.");
        // "2" becomes 2.0. The text "." splits into zero parts, and Integer.valueOf then throws
        // NumberFormatException on the whole string.
        if(parts.length == 0 || parts.length == 1)
        {
            return new ProtocolVersion(Integer.valueOf(version), 0);
        }
        else if(parts.length == 2)
        {
            return new ProtocolVersion(Integer.valueOf(parts[0]), Integer.valueOf(parts[1]));
        }
        else
        {
            // Reached for three or more parts, such as "1.2.3".
            throw new NumberFormatException("Illegal version: " + version);
        }
    }

    @Override
    public String toString()
    {
        return _major + "." + _minor;
    }

    @Override
    public int hashCode()
    {
        // For 2.0: 23 * (23 * 5 + 2) + 0 = 2691.
        int hash = 5;
        hash = 23 * hash + this._major;
        hash = 23 * hash + this._minor;
        return hash;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == null)
        {
            return false;
        }
        if (getClass() != obj.getClass())
        {
            return false;
        }
        final ProtocolVersion other = (ProtocolVersion) obj;
        if (this._major != other._major)
        {
            return false;
        }
        if (this._minor != other._minor)
        {
            return false;
        }
        return true;
    }
    
    @Override
    public int compareTo(ProtocolVersion other)
    {
        // Minor numbers matter only when the major numbers are equal. For example, 2.0 against 1.9
        // gives 1.
        if(_major == other._major)
        {
            return compare(_minor, other._minor);
        }
        else
        {
            return compare(_major, other._major);
        }
    }
    
    /**
     * Returns -1, 0 or 1 by comparison rather than x - y, which could overflow for far-apart ints.
     */
    private static int compare(int x, int y)
    {
        if (x > y)
        {
            return 1;
        }
        if (x < y)
        {
            return -1;
        }
        return 0;
    }
}
