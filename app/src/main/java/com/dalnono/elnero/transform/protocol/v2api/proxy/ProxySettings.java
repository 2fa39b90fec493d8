/*
 * Mutable holder for a proxy server's host name and port, readable and replaceable through getters
 * and setters.
 */
package com.dalnono.elnero.transform.protocol.v2api.proxy;

public class ProxySettings {

    private String _proxyServer;
    /**
     * The constructor always overwrites this initializer, so the port is whatever the caller
     * passes.
     */
    private int _proxyPort = 0;

    public ProxySettings(String server, int port) {
        _proxyPort = port;
        _proxyServer = server;
    }

    public String getProxyServer() {
        return _proxyServer;
    }

    public void setProxyServer(String server) {
        _proxyServer = server;
    }

    public int getProxyPort() {
        return _proxyPort;
    }

    public void setProxyPort(int port) {
        _proxyPort = port;
    }
}
