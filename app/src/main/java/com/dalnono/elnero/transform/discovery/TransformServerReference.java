/*
 * Immutable pair of a seed URL string and a base FastURL, both final and fixed at construction;
 * subclasses layer mutable detail on top.
 */
package com.dalnono.elnero.transform.discovery;

import com.dalnono.elnero.util.FastURL;

public class TransformServerReference {
    private final String _seedUrl;
    private final FastURL _baseUrl;
    
    public TransformServerReference(String seedUrl, FastURL baseUrl){
        _seedUrl = seedUrl;
        _baseUrl = baseUrl;
    }
    
    public String getSeedUrl(){
        return _seedUrl;
    }
    
    public FastURL getBaseUrl(){
        return _baseUrl;
    }
    
}
