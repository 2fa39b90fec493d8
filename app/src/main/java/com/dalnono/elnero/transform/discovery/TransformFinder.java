/*
 * Resolves the registered transform-listing strategy through the global Lookup and turns server
 * details into listings with collected errors. Callers obtain it via getDefault and then call
 * listTransforms; the one-argument overload passes a null progress callback, so implementations
 * must accept null.
 */
package com.dalnono.elnero.transform.discovery;

import org.openide.util.Lookup;

public abstract class TransformFinder{
    public static TransformFinder getDefault(){
        TransformFinder finder = Lookup.getDefault().lookup(TransformFinder.class);
        // With nothing registered this fallback is used, so getDefault never returns null, but any
        // listing call on it throws UnsupportedOperationException.
        if(finder == null)
            finder = new TrivialFinder();
        return finder;
    }

    public DiscoveryResult<TransformServerListing> listTransforms(TransformServerDetail[] references) throws DiscoveryException{
        return listTransforms(references, null);
    }
        
    public abstract DiscoveryResult<TransformServerListing> listTransforms(TransformServerDetail[] references, ProgressCallback cb) throws DiscoveryException;
    
    private static class TrivialFinder extends TransformFinder{
        @Override
        public DiscoveryResult<TransformServerListing> listTransforms(TransformServerDetail[] references, ProgressCallback cb){
            throw new UnsupportedOperationException("No TransformFinder registered.");
        }
    }
}
