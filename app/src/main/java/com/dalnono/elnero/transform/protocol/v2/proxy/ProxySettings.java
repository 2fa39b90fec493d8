/*
 * Holds a proxy server's host name and port as a mutable pair, which HttpProxy takes as its
 * optional proxy setting. The only constructor sets both fields, so the port's zero initializer is
 * always overwritten.
 */
package com.dalnono.elnero.transform.protocol.v2.proxy;

public class ProxySettings {

    private String _proxyServer;
    private int _proxyPort = 0;

    public ProxySettings(String proxyServer, int proxyPort) {
        _proxyPort = proxyPort;
        _proxyServer = proxyServer;
    }

    public String getProxyServer() {
        return _proxyServer;
    }

    public void setProxyServer(String proxyServer) {
        _proxyServer = proxyServer;
    }

    public int getProxyPort() {
        return _proxyPort;
    }

    public void setProxyPort(int proxyPort) {
        _proxyPort = proxyPort;
    }
}
