/*
 * Declares the lookup of transform definitions and named repositories, with a static getDefault
 * that takes the implementation from the NetBeans default Lookup. When nothing is registered,
 * getDefault returns a private fallback whose every method throws UnsupportedOperationException,
 * so callers always get a non-null registry but fail on first use rather than at lookup.
 */
package com.dalnono.elnero.transform.descriptor;

import java.io.IOException;
import java.util.Set;

import org.openide.util.Lookup;

/**
 * Registry for TransformRepository instances;
 *
 */
public abstract class TransformRepositoryRegistry {
    /**
     * Repository name that TransformServerInfo.getDefaultRepository returns for every server.
     */
    public static final String REMOTE = "Remote";
    public static final String LOCAL = "Local";

    public abstract TransformDefinition findTransform(String name);
    public abstract TransformRepository getRepository(String name);
    public abstract TransformRepository getOrCreateRepository(String name) throws IOException;
    public abstract Set<TransformDefinition> find(TransformFilter filter);
    
    public static TransformRepositoryRegistry getDefault(){
        TransformRepositoryRegistry ret = Lookup.getDefault().lookup(TransformRepositoryRegistry.class);
        // The fallback is built anew on each call that finds no registration; nothing is cached.
        if(ret == null)
            ret = new DefaultTransformRepositoryRegistry();
        return ret;
    }
    
    /**
     * Even getOrCreateRepository throws UnsupportedOperationException here, not its declared
     * IOException.
     */
    private static class DefaultTransformRepositoryRegistry extends TransformRepositoryRegistry{
        @Override
        public TransformDefinition findTransform(String name) {
            throw new UnsupportedOperationException("No Transform Repository Registry found.");
        }

        @Override
        public TransformRepository getRepository(String name) {
            throw new UnsupportedOperationException("No Transform Repository Registry found.");
        }

        @Override
        public Set<TransformDefinition> find(TransformFilter filter) {
            throw new UnsupportedOperationException("No Transform Repository Registry found.");
        }

        @Override
        public TransformRepository getOrCreateRepository(String name) throws IOException {
            throw new UnsupportedOperationException("No Transform Repository Registry found.");
        }
    }
}
