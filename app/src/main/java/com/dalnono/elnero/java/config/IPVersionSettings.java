package com.dalnono.elnero.java.config;

/**
 * The IP stack launcher options. When managed, Java decides and no IP options are written.
 */
public class IPVersionSettings {
    private final boolean _managed;
    private final IPVersion _ipv4;
    private final IPVersion _ipv6;

    /** Managed by Java, both options at their defaults. */
    public IPVersionSettings() {
        this(true, IPVersion.getIPv4Stack(), IPVersion.getIPv6Addresses());
    }

    /**
     * The two options keep their values even when managed, so the panel can still show them greyed
     * out.
     */
    public IPVersionSettings(boolean managed, IPVersion ipv4, IPVersion ipv6) {
        _managed = managed;
        _ipv4 = ipv4;
        _ipv6 = ipv6;
    }

    public boolean isManaged() {
        return _managed;
    }

    public IPVersion getIPv4() {
        return _ipv4;
    }

    public IPVersion getIPv6() {
        return _ipv6;
    }
}
