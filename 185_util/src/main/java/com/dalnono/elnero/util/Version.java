/*
 * Represents a three-part numeric version such as 2.4.17, parsed from a dot-separated string, and
 * orders versions by major, then minor, then build. current() parses the elnero.fullversion system
 * property. equals and hashCode use the same three numbers, so equal versions hash alike.
 */
package com.dalnono.elnero.util;

public class Version implements Comparable<Version> {
    public static final String PROP_VERSION = "elnero.version";
    public static final String PROP_FULL_VERSION = "elnero.fullversion";
    public static final String PROP_BUILD_NUMBER = "elnero.buildnumber";
    public static final String PROP_VERSION_SUBTITLE = "elnero.version-subtitle";
    public static final String PROP_DISPLAY_VERSION = "elnero.displayversion";

    private int _major = 0;
    private int _minor = 0;
    private int _build = 0;

    private Version(String version)
    {
        String[] splits = version.split("\\.");
        if(splits.length > 0)
            _major = parseInt(splits[0]);
        if(splits.length > 1)
            _minor = parseInt(splits[1]);
        if(splits.length > 2)
            _build = parseInt(splits[2]);
    }

    public static Version parse(String version) {
        return new Version(version);
    }

    public static Version current() {
        String version = System.getProperty(PROP_FULL_VERSION); //NON-NLS
        return parse(version);
    }

    public int major() {
        return _major;
    }

    public int minor() {
        return _minor;
    }

    public int build() {
        return _build;
    }

    @Override
    public String toString() {
        return String.format("%d.%d.%d", _major, _minor, _build);
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof Version) {
            Version o = (Version) other;
            return o.build() == build() && o.major() == major() && o.minor() == minor();
        }
        return false;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 37 * hash + this._major;
        hash = 37 * hash + this._minor;
        hash = 37 * hash + this._build;
        return hash;
    }

    /**
     * Each level is compared as a number, not as text, so 1.10.0 sorts after 1.9.5. Build is only
     * consulted when major and minor match.
     */
    @Override
    public int compareTo(Version version) {
        if(version.major() != this.major())
            return compareInts(this.major(), version.major());
        if(version.minor() != this.minor())
            return compareInts(this.minor(), version.minor());
        return compareInts(this.build(), version.build());
    }

    private int compareInts(int i1, int i2) {
        Integer o1 = i1;
        return o1.compareTo(i2);
    }

    /**
     * A part that is not a plain integer becomes 0 instead of failing the whole parse, so "2.x.5"
     * gives 2.0.5.
     */
    private int parseInt(String number) {
        try {
            return Integer.valueOf(number);
        } catch (NumberFormatException nfex) {
            return 0;
        }
    }
}
