/*
 * Describes a server to query during discovery, read from or written to a Simple XML Server
 * element whose url attribute is required and whose name attribute is optional. Identity rests on
 * the URL alone: equals and hashCode ignore the display name, so servers listed under different
 * names but with one URL count as one.
 */
package com.dalnono.elnero.transform.protocol.api;

import java.net.URL;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * strict = false lets the element carry attributes or children that have no mapping here without
 * failing the read.
 */
@Root(name = "Server", strict = false)
public class DiscoveryServer {

    private URL _url;
    private String _displayName;
    

    /**
     * Leaves both fields null, so isEmpty stays true until setUrl is called.
     */
    public DiscoveryServer(){
        
    }
    
    public DiscoveryServer(URL url){
        this(url, "");
    }
    
    public DiscoveryServer(URL url, String dislpayName){
        _url = url;
        _displayName = dislpayName;
    }
    
        
    public boolean isEmpty(){
        return this.getUrl() == null;   
    }
    
    @Attribute(name = "name", required = false)
    public String getDisplayName() {
        return _displayName;
    }

    @Attribute(name = "name", required = false)
    public void setDisplayName(String dislpayName) {
        this._displayName = dislpayName;
    }
    

    @Attribute(name = "url")
    public URL getUrl() {
        return _url;
    }

    @Attribute(name = "url")
    public void setUrl(URL url) {
        this._url = url;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof DiscoveryServer) {
            return this.equals((DiscoveryServer) o);
        } else {
            return false;
        }
    }

private String getSitefromURL(String url){
String returner ="";
 String[] work ; 
if( (url.length() > 0) && (url.indexOf("/") > 0 ) ){
   work = url.split("/");
   returner = work[2];
   if ( (returner.indexOf(" ") > 0)){
       returner = returner.substring(0,returner.indexOf(" "));
   }
   return returner;
}
    return "";
}
    @Override
    public int hashCode() {
        int hash = 7;
        // With hash seeded at 7, a null URL gives 371 and any other URL gives 371 plus the URL's
        // hash, which agrees with equality on the URL.
        hash = 53 * hash + (this._url != null ? this._url.hashCode() : 0);
        return hash;
    }

    public boolean equals(DiscoveryServer s) {
        return this.getUrl().equals(s.getUrl());
    }

    @Override
    public String toString() {
        // Prints the display name, a colon, then the URL; a server given only a URL through setUrl
        // prints null before the colon.
        return this.getDisplayName() + ":" + this.getUrl();
    }
}
