/*
 * Holds one application found by discovery: a name, a URL string, an optional registration URL and
 * a flag saying whether a key is needed. Equality and hashing use only the URL string, so the
 * HashSet in DiscoveryStrategy keeps one descriptor per URL whatever its name.
 */
package com.dalnono.elnero.transform.protocol.v2api.api;

import java.net.URL;

public class TransformApplicationDescriptor {
    private String _url;
    private URL _registrationUrl;
    private String _name;
    /**
     * False unless setRequiresKey changes it; neither constructor sets it.
     */
    private boolean _requiresKey = false;

    public TransformApplicationDescriptor(String name, String url) {
        _url = url;
        _name = name;
    }

    public boolean requiresKey() {
        return _requiresKey;
    }

    public void setRequiresKey(boolean value) {
        _requiresKey = value;
    }

    /**
     * @return the _name
     */
    public String getName() {
        return _name;
    }

    /**
     * @param name the _name to set
     */
    public void setName(String name) {
        _name = name;
    }

    /**
     * @return the _registrationUrl
     */
    public URL getRegistrationUrl() {
        return _registrationUrl;
    }

    /**
     * @param url the _registrationUrl to set
     */
    public void setRegistrationUrl(URL url) {
        _registrationUrl = url;
    }

    /**
     * @return the _url
     */
    public String getUrl() {
        return _url;
    }

    /**
     * @param url the _url to set
     */
    public void setUrl(String url) {
        _url = url;
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof TransformApplicationDescriptor)
            return equals((TransformApplicationDescriptor) o);
        return false;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // Gives 371 for a null URL, otherwise 371 plus the string's hash; name, key flag and
        // registration URL do not affect it.
        hash = 53*hash+ (this._url != null ? this._url.hashCode() : 0);
        return hash;
    }

    public boolean equals(TransformApplicationDescriptor discovery) {
        // URL-only comparison, so setUrl on a descriptor already in a HashSet changes its hash and
        // leaves it unreachable there.
        return this.getUrl().equals(discovery.getUrl());
    }

    @Override
    public String toString() {
        return getName() + ":" + getUrl();
    }
}
