/*
 * Two-stage discovery contract resolved through the global Lookup: findServers turns seeds into
 * bare server references, and getDetails takes references such as those and returns
 * TransformServerDetail objects. Both return their items together with the errors collected. The
 * one-argument overloads pass a null progress callback, so implementations must tolerate null.
 */
package com.dalnono.elnero.transform.discovery;

import com.dalnono.elnero.transform.descriptor.TransformSeed;

import org.openide.util.Lookup;

public abstract class TransformServerFinder {
    public static TransformServerFinder getDefault(){
        TransformServerFinder finder = Lookup.getDefault().lookup(TransformServerFinder.class);
        if(finder == null)
            finder = new TrivialTransformServerFinder();
        return finder;
    }

    public DiscoveryResult<TransformServerReference> findServers(TransformSeed[] seeds) throws DiscoveryException{
        return findServers(seeds, null);
    }

    public abstract DiscoveryResult<TransformServerReference> findServers(TransformSeed[] seeds, ProgressCallback cb) throws DiscoveryException;
    
    public DiscoveryResult<TransformServerDetail> getDetails(TransformServerReference[] references) throws DiscoveryException{
        return getDetails(references, null);
    }
    
    public abstract DiscoveryResult<TransformServerDetail> getDetails(TransformServerReference[] references, ProgressCallback cb) throws DiscoveryException;
    
    
    private static class TrivialTransformServerFinder extends TransformServerFinder{

        @Override
        public DiscoveryResult<TransformServerReference> findServers(TransformSeed[] seeds, ProgressCallback cb){
            throw new UnsupportedOperationException("No TransformServerFinder registered.");
        }

        @Override
        public DiscoveryResult<TransformServerDetail> getDetails(TransformServerReference[] references, ProgressCallback cb) {
            throw new UnsupportedOperationException("No TransformServerFinder registered.");
        }
    }
}
