/*
 * Defines the operations on the set of transform seeds, addressed by FastURL, and resolves the
 * active implementation through the default NetBeans Lookup. getDefault looks the implementation
 * up anew on each call. When nothing is registered, it returns a fresh private fallback whose
 * methods all throw. Callers that only check for null therefore still fail at the first real
 * operation.
 */
package com.dalnono.elnero.transform.descriptor;

import com.dalnono.elnero.util.FastURL;

import java.io.IOException;

import org.openide.util.Lookup;

/**
 * Repository of all transform seeds.
 * 
 */
public abstract class TransformSeedRepository {
    public abstract void add(TransformSeed seed);
    public abstract void update(Iterable<TransformSeed> seeds);
    public abstract void remove(FastURL url);
    public abstract TransformSeed[] getAll();
    public abstract TransformSeed[] getEnabled();
    public abstract TransformSeed get(FastURL url);
    /**
     * Unlike get and remove, takes plain strings for both URLs.
     */
    public abstract void updateUrl(String oldUrl, String newUrl);
    /**
     * The only operation here declared to throw IOException.
     */
    public abstract void set(TransformSeed[] seeds) throws IOException;
    
    public static TransformSeedRepository getDefault(){
        // Falls back to an implementation whose every method throws UnsupportedOperationException
        // when no repository is registered in the lookup, so callers get a non-null object that
        // fails on use.
        TransformSeedRepository ret = Lookup.getDefault().lookup(TransformSeedRepository.class);
        // Nothing is cached: a new fallback is built on every call that finds no registration.
        if(ret == null)
            ret = new DefaultTransformSeedRepository();
        return ret;
    }
    
    /**
     * Fallback used when the lookup has no seed repository.
     */
    private static class DefaultTransformSeedRepository extends TransformSeedRepository{

        @Override
        public void add(TransformSeed seed) {
            // Every fallback method throws with the same message. None returns a value or an empty
            // array, so getAll and getEnabled cannot be used to test whether any seeds exist.
            throw new UnsupportedOperationException("No seed repository registered.");
        }

        @Override
        public void update(Iterable<TransformSeed> seeds) {
            throw new UnsupportedOperationException("No seed repository registered.");
        }

        @Override
        public void remove(FastURL url) {
            throw new UnsupportedOperationException("No seed repository registered.");
        }

        @Override
        public TransformSeed[] getAll() {
            throw new UnsupportedOperationException("No seed repository registered.");
        }

        @Override
        public TransformSeed get(FastURL url) {
            throw new UnsupportedOperationException("No seed repository registered.");
        }

        @Override
        public void updateUrl(String oldUrl, String newUrl) {
            throw new UnsupportedOperationException("No seed repository registered.");
        }

        @Override
        public void set(TransformSeed[] seeds) throws IOException {
            throw new UnsupportedOperationException("No seed repository registered.");
        }

        @Override
        public TransformSeed[] getEnabled() {
            throw new UnsupportedOperationException("No seed repository registered.");
        }
    }
}
