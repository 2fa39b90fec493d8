/*
 * Mutable holder of settings for one transform run: a key, a lazily created parameter map,
 * optional proxy host and port, a user agent, and soft and hard limits. Callers fill it through
 * setters; nothing here checks the values or relates the two limits to each other.
 */
package com.dalnono.elnero.transform.protocol.v2api.api;

import java.util.HashMap;
import java.util.Map;

public class TransformInput {

    private String _key;
    private Map<String, Object> _inputValues;
    private String _proxyServer;
    private int _proxyPort = 0;
    /**
     * Both limits default to 10 until set.
     */
    private int _softLimit = 10;
    private int _hardLimit = 10;
    private String _userAgent;

    public TransformInput() { }

    public Map<String, Object> getTransformParameters() {
        // Created on first access with initial capacity 5 and then returned by reference, so
        // callers add parameters directly into it.
        if (_inputValues == null) {
            _inputValues = new HashMap<String, Object>(5);
        }
        return _inputValues;
    }

    public String getUserAgent()
    {
        return _userAgent;
    }

    public void setUserAgent(String userAgent)
    {
        _userAgent = userAgent;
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

    public String getKey() {
        return _key;
    }

    public void setKey(String key) {
        _key = key;
    }

    public int getHardLimit() {
        return _hardLimit;
    }

    public void setHardLimit(int limit) {
        _hardLimit = limit;
    }

    public int getSoftLimit() {
        return _softLimit;
    }

    public void setSoftLimit(int limit) {
        _softLimit = limit;
    }
}
