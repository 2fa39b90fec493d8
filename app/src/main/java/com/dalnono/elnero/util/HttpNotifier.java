/*
 * Abstract service for showing a URL; getDefault finds the registered implementation through the
 * default Lookup.
 */
package com.dalnono.elnero.util;

import org.openide.util.Lookup;

public abstract class HttpNotifier {
    public static HttpNotifier getDefault(){
        HttpNotifier n = Lookup.getDefault().lookup(HttpNotifier.class);
        if(n == null){
            // Throws instead of returning null when none is registered.
            throw new IllegalStateException("Http notifier not found.");
        }
        
        return n;
    }
    
    public abstract void show(String url);
}
