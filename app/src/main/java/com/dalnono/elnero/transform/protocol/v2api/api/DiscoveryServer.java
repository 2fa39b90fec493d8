/*
 * Describes one discovery server as a URL and an optional name, read from a "Server" XML element
 * with Simple XML annotations. Equality and hashing use only the URL, so two entries with the same
 * URL but different names count as one server, both in sets and in DiscoveryStrategy's pending
 * list.
 */
package com.dalnono.elnero.transform.protocol.v2api.api;

import java.net.URL;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name="Server")
public class DiscoveryServer {
    private URL _url;
    private String _name;

    public DiscoveryServer() {
    }

    public DiscoveryServer(URL url) {
        // The name defaults to empty, so toString gives ":" followed by the URL.
        this(url, "");
    }

    public DiscoveryServer(URL url, String name) {
        _url          = url;
        _name   = name;
    }

    /**
     * True when no URL has been set, as after the no-argument constructor.
     */
    public boolean isEmpty() {
        return getUrl() == null;
    }

    /**
     * @return the _name
     */
    @Attribute(name="name", required=false)
    public String getName() {
        return _name;
    }

    /**
     * @param name the _name to set
     */
    @Attribute(name="name", required=false)
    public void setName(String name) {
        _name = name;
    }

    /**
     * @return the _url
     */
    @Attribute(name="url")
    public URL getUrl() {
        return _url;
    }

    /**
     * @param url the _url to set
     */
    @Attribute(name="url")
    public void setUrl(URL url) {
        _url = url;
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof DiscoveryServer)
            return equals((DiscoveryServer) o);
        return false;
    }

    private String getSitefromURL(String url) {
        if (url.length() > 0 && url.indexOf("/") > 0) {
            String result = "";

            String[] splits = url.split("/");
            result = splits[2];

            //Check for an invalid url...
            if (result.indexOf(" ") > 0) {
                int index = result.indexOf(" ");
                result = result.substring(0, index);
            }

            return result;
        }
        return "";
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // 53 times 7 plus the URL's hash, or 371 when the URL is null; this matches equals, which
        // compares only the URL.
        hash = 53*hash+ (this._url != null ? this._url.hashCode() : 0);
        return hash;
    }

    public boolean equals(DiscoveryServer discovery) {
        return this.getUrl().equals(discovery.getUrl());
    }

    @Override
    public String toString() {
        return getName() + ":" + getUrl();
    }
}
