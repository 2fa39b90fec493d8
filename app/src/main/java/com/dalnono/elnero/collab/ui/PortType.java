package com.dalnono.elnero.collab.ui;

/**
 * How the XMPP server is reached: a plain (STARTTLS) socket, a direct SSL socket, BOSH over HTTP or
 * HTTPS, or the service name alone (AUTO, port found by the library).
 */
public enum PortType
{
    NORMAL(5222),
    SSL(5223),
    HTTP(5280),
    HTTPS(5281),
    /**
     * 0 is not a real port; SessionInfoForm disables the port field for AUTO.
     */
    AUTO(0);

    private final int _defaultPort;

    private PortType(int defaultPort)
    {
        _defaultPort = defaultPort;
    }

    public int getDefaultPort()
    {
        return _defaultPort;
    }
}
