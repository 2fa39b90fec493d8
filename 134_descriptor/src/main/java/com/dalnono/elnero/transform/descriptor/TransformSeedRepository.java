package com.dalnono.elnero.transform.descriptor;

import java.io.IOException;
import java.net.URL;

import org.openide.util.Lookup;

/**
 * Repository of all transform seeds.
 * 
 */
public abstract class TransformSeedRepository {
    public abstract void add(TransformSeed seed);
    public abstract void update(Iterable<TransformSeed> seeds);
    public abstract void remove(URL url);
    public abstract TransformSeed[] getAll();
    public abstract TransformSeed[] getEnabled();
    public abstract TransformSeed get(URL url);
    public abstract void set(TransformSeed[] seeds) throws IOException;
    
    public static TransformSeedRepository getDefault(){
        // Falls back to an implementation whose every method throws UnsupportedOperationException
        // when no repository is registered in the lookup, so callers get a non-null object that
        // fails on use.
        TransformSeedRepository ret = Lookup.getDefault().lookup(TransformSeedRepository.class);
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
            throw new UnsupportedOperationException("No seed repository registered.");
        }

        @Override
        public void update(Iterable<TransformSeed> seeds) {
            throw new UnsupportedOperationException("No seed repository registered.");
        }

        @Override
        public void remove(URL url) {
            throw new UnsupportedOperationException("No seed repository registered.");
        }

        @Override
        public TransformSeed[] getAll() {
            throw new UnsupportedOperationException("No seed repository registered.");
        }

        @Override
        public TransformSeed get(URL url) {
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
