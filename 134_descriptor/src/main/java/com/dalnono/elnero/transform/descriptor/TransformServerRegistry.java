/*
 * Declares the store of TransformServerInfo records: put adds one, get and remove address one by
 * URL, getAll lists them and findServers selects them by transform name. getDefault asks the
 * NetBeans default Lookup for a registered implementation and otherwise falls back to a private
 * subclass whose every method throws UnsupportedOperationException, so a missing registration
 * shows up on first use, not at lookup.
 */
package com.dalnono.elnero.transform.descriptor;

import java.net.URL;
import java.util.Collection;
import java.util.Set;

import org.openide.util.Lookup;

/**
 * Registry for TransformServerInfo instances.
 * 
 */
public abstract class TransformServerRegistry {
    public static TransformServerRegistry getDefault(){
        TransformServerRegistry ret = Lookup.getDefault().lookup(TransformServerRegistry.class);
        if(ret == null)
            ret = new DefaultTransformServerRegistry();
        
        return ret;
    }

    public abstract Set<TransformServerInfo> findServers(String transformName, boolean onlyEnabled);
    public abstract boolean exists(String name, boolean forImport);
    /**
     * TransformServerInfo equality and hash code use only its main URL, so two records with the
     * same URL count as the same server whatever their names.
     */
    public abstract void put(TransformServerInfo serverInfo);
    public abstract TransformServerInfo get(URL url);
    public abstract Collection<TransformServerInfo> getAll();
    
    public abstract void remove(URL url);

    
    /**
     * All six methods throw, so only getDefault itself works without a registered implementation.
     */
    private static class DefaultTransformServerRegistry extends TransformServerRegistry{

        @Override
        public Set<TransformServerInfo> findServers(String name, boolean onlyEnabled) {
            throw new UnsupportedOperationException("No Server Registry has been registered.");
        }

        @Override
        public void put(TransformServerInfo server) {
            throw new UnsupportedOperationException("No Server Registry has been registered.");
        }

        @Override
        public TransformServerInfo get(URL url) {
            throw new UnsupportedOperationException("No Server Registry has been registered.");
        }

        @Override
        public Collection<TransformServerInfo> getAll() {
            throw new UnsupportedOperationException("No Server Registry has been registered.");
        }

        @Override
        public void remove(URL url) {
            throw new UnsupportedOperationException("No Server Registry has been registered.");
        }

        @Override
        public boolean exists(String name, boolean forImport) {
            throw new UnsupportedOperationException("No Server Registry has been registered.");
        }
    }
}
