/*
 * Finds transform definitions and repositories through an implementation registered in the
 * NetBeans Lookup, and names the transform types as string constants. getDefault asks Lookup for a
 * registered subclass. When none is found it returns a private fallback whose every method throws
 * UnsupportedOperationException. Callers therefore always get an instance, but calls on it fail
 * when no real registry is registered. PERSISTED holds the remote and local types, and ALL adds
 * the generated type.
 */
package com.dalnono.elnero.transform.descriptor;

import java.io.IOException;
import java.util.Set;

import org.openide.util.Lookup;

public abstract class TransformRepositoryRegistry {
    
    /** The type for transforms provided by remote seeds.*/
    public static final String REMOTE = "Remote";
    
    /** The type for transforms loaded from the local transform repository.*/
    public static final String LOCAL = "Local";
    
    /** The type for generated transforms.*/
    public static final String GENERATED = "Generated";
    
    /** The transform types that are actually persisted.*/
    public static final String[] PERSISTED = {REMOTE, LOCAL};
    
    /** All transform types.*/
    public static final String[] ALL = {REMOTE, LOCAL, GENERATED};
    
    /**
     * Each call repeats the lookup, so a registry registered later is picked up. When no registry
     * is found, each call also builds a new fallback instance.
     */
    public static TransformRepositoryRegistry getDefault() {
        TransformRepositoryRegistry registry = Lookup.getDefault().lookup(TransformRepositoryRegistry.class);
        if(registry == null){
            registry = new DefaultTransformRepositoryRegistry();
        }
        return registry;
    }
    
    public abstract TransformDefinition findTransform(String uniqueName);
    public abstract TransformRepository getRepository(String id);
    /**
     * Unlike getRepository, this may create the repository, which is why it can throw IOException.
     */
    public abstract TransformRepository getOrCreateRepository(String id) throws IOException;
    public abstract Set<TransformDefinition> find(TransformFilter filter);
    public abstract boolean removeTransform(String TransformName);

    /**
     * Every override throws the same UnsupportedOperationException, so no call on the fallback
     * returns a value.
     */
    private static class DefaultTransformRepositoryRegistry extends TransformRepositoryRegistry {
        @Override
        public TransformDefinition findTransform(String uniqueName) {
            throw new UnsupportedOperationException("No Transform Repository Registry found.");
        }

        @Override
        public TransformRepository getRepository(String id) {
            throw new UnsupportedOperationException("No Transform Repository Registry found.");
        }        

        @Override
        public Set<TransformDefinition> find(TransformFilter filter) {
            throw new UnsupportedOperationException("No Transform Repository Registry found.");
        }        

        @Override
        public TransformRepository getOrCreateRepository(String id) throws IOException {
            // Fails with the unchecked exception even though the signature declares IOException.
            throw new UnsupportedOperationException("No Transform Repository Registry found.");
        }
        
        @Override
        public boolean removeTransform(String TransformName) {
            throw new UnsupportedOperationException("No Transform Repository Registry found.");
        }
    }
}
