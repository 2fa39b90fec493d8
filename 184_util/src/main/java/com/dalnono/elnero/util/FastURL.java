package com.dalnono.elnero.util;

import java.net.MalformedURLException;
import java.net.URL;

public class FastURL {
    private final String _url;
    
    public FastURL(String url){
        if(StringUtilities.isNullOrEmpty(url))
            throw new IllegalArgumentException("URL may not be null or empty");

        if(!url.contains(":/"))
            url = "http://" + url;
        
        _url = url;
    }
    
    /**
     * Parsing happens here, not in the constructor, so a malformed string only surfaces as an
     * exception on this call.
     */
    public URL getURL() throws MalformedURLException{
        return new URL(_url);
    }

    @Override
    public String toString() {
        return _url;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final FastURL other = (FastURL) obj;
        if ((this._url == null) ? (other._url != null) : !this._url.equals(other._url)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 3;
        hash = 17 * hash + (this._url != null ? this._url.hashCode() : 0);
        return hash;
    }
}
