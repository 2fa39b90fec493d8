package com.dalnono.elnero.java.config;

import java.util.Objects;

/**
 * One IP stack launcher option ("-J-D" system property) and whether it is preferred.
 */
public class IPVersion {
    private static final String IPV4_STACK = "-J-Djava.net.preferIPv4Stack";
    private static final String IPV6_ADDRESSES = "-J-Djava.net.preferIPv6Addresses";

    private final String _key;
    private final boolean _prefer;

    public IPVersion(String key, boolean prefer) {
        _key = key;
        _prefer = prefer;
    }

    /** preferIPv4Stack at its Java default (false). */
    public static IPVersion getIPv4Stack() {
        // A new instance on each call; callers often use it only for its key.
        return new IPVersion(IPV4_STACK, false);
    }

    /** preferIPv6Addresses at its Java default (false). */
    public static IPVersion getIPv6Addresses() {
        return new IPVersion(IPV6_ADDRESSES, false);
    }

    public String getKey() {
        return _key;
    }

    public boolean isPrefer() {
        return _prefer;
    }

    @Override
    public boolean equals(Object obj) {
        // Key and preference must both match; two instances from getIPv4Stack are equal.
        return obj instanceof IPVersion && _key.equals(((IPVersion) obj)._key) && _prefer == ((IPVersion) obj)._prefer;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields as equals, so equal instances hash alike.
        return Objects.hash(_key, _prefer);
    }
}
