/*
 * Mutable holder for a named URL with a description and an enabled flag that starts as true; only
 * setUrl checks its argument.
 */
package com.dalnono.elnero.transform.descriptor;

import java.net.URL;

public class TransformSeed {
    private String _name;
    private String _description;
    private URL _url;
    private boolean _enabled = true;
    
    public TransformSeed(URL url, String name) {
        // The description defaults to the empty string, not null.
        this(url, name, "");
    }
    
    public TransformSeed(URL url, String name, String description) {
        _url = url;
        _name = name;
        _description = description;
    }
    
    public String getName() {
        return _name;
    }
    
    public void setName(String name){
        _name = name;
    }

    public String getDescription() {
        return _description;
    }
    
    public void setDescription(String description) {
        _description = description;
    }

    public URL getUrl() {
        return _url;
    }

    public void setUrl(URL url) {
        // The constructors store any URL as given, so only this setter rejects null.
        if(url == null)
            throw new IllegalArgumentException("URL cannot be null.");
        _url = url;
    }
    
    @Override
    public String toString() {
        // Gives "name: url", and string concatenation prints "null" for a missing name or URL.
        return getName() + ": " + getUrl();
    }
    
    public boolean isEnabled(){
        return _enabled;
    }
    
    public void setEnabled(boolean enabled){
        _enabled = enabled;
    }
}
