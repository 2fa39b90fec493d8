/*
 * Resolves the ProxyFactory implementation registered in the global Lookup, falling back to a
 * factory whose createProxy always throws UnsupportedOperationException, so getDefault itself
 * never returns null.
 */
package com.dalnono.elnero.transform.protocol.v2api.messaging;

import org.openide.util.Lookup;

/**
 * Factory for creating Proxy instances.
 *
 */
public abstract class ProxyFactory {
    public static ProxyFactory getDefault(){
        ProxyFactory pf = Lookup.getDefault().lookup(ProxyFactory.class);
        if(pf == null){
            pf = new EmptyProxyFactory();
        }
        return pf;
    }
    
    public abstract Proxy createProxy(String target);
    
    private static class EmptyProxyFactory extends ProxyFactory {
        @Override
        public Proxy createProxy(String target) {
            throw new UnsupportedOperationException("No Proxy Factory registered.");
        }        
    }
}
