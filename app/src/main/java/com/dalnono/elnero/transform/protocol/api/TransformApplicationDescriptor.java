/*
 * Describes one application found during discovery: its name, URL, the seed URL whose crawl
 * reported it, version, disclaimer and protocol version, plus extras set after construction.
 * Equality and hashing use only the URL, so the same application reported under different names or
 * by different servers counts as one in sets and maps.
 */
package com.dalnono.elnero.transform.protocol.api;

import com.dalnono.elnero.transform.descriptor.ProtocolVersion;

import java.net.URL;

public class TransformApplicationDescriptor  {
    private String _url;
    /**
     * The v3 URL and registration URL have no constructor argument and stay null until set.
     */
    private String _v3url;
    private URL _registrationUrl;
    private String _name;
    private String _disclaimer;
    /**
     * Final together with version and protocol version: fixed at construction, with no setters.
     */
    private final String _seedUrl;
    /**
     * Both flags start false and change only through their setters.
     */
    private boolean _requiresKey = false;
    private boolean _overwriteConfig = false;
    private final String _version;
    private final ProtocolVersion _protocolVersion;

    public TransformApplicationDescriptor(String name, String url, String seedUrl, String version, String disclaimer, ProtocolVersion protocolVersion) {
        _url = url;
        _name = name;
        _seedUrl = seedUrl;
        _version = version;
        _disclaimer = disclaimer;
        _protocolVersion = protocolVersion;
    }

    public boolean requiresKey() {
        return _requiresKey;
    }
    
    public void setRequiresKey(boolean value) {
        _requiresKey = value;
    }

    public String getDisclaimer() {
        return _disclaimer;
    }
    
    public void setDisclaimer(String disclaimer) {
        this._disclaimer = disclaimer;
    }

    public String getName() {
        return _name;
    }
    
    public void setName(String name) {
        _name = name;
    }

    public URL getRegistrationUrl() {
        return _registrationUrl;
    }
    
    public void setRegistrationUrl(URL url) {
        _registrationUrl = url;
    }

    public String getUrl() {
        return _url;
    }
    
    /**
     * Changing the URL changes equals and hashCode, so do not call this while the descriptor sits
     * in a hash-based set or map, or it can no longer be found there.
     */
    public void setUrl(String url) {
        _url = url;
    }

    public String getV3Url() {
        return _v3url;
    }

    public void setV3Url(String v3url) {
        _v3url = v3url;
    }

    public String getSeedUrl() {
        return _seedUrl;
    }

    public boolean isOverwriteConfig() {
        return _overwriteConfig;
    }
    
    public void setOverwriteConfig(boolean overwriteConfig) {
        _overwriteConfig = overwriteConfig;
    }

    public String getVersion() {
        return _version;
    }
    
    public ProtocolVersion getProtocolVersion() {
        return _protocolVersion;
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof TransformApplicationDescriptor)
            return equals((TransformApplicationDescriptor) o);

        return  false;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // Seeded at 7: a null URL hashes to 371, and any other URL to 371 plus the URL string's
        // hash.
        hash = 53 * hash + (_url != null ? _url.hashCode() : 0);
        return hash;
    }

    public boolean equals(TransformApplicationDescriptor s) {
        return getUrl().equals(s.getUrl());
    }

    @Override
    public String toString() {
        return getName() + ":" + getUrl();
    }

    
}
