/*
 * Defines a name-keyed store of transform sets that callers reach through getDefault rather than
 * by constructing one. getDefault asks the platform's default Lookup for a registered subclass and
 * returns it when found, otherwise a private stub subclass whose every operation throws, so
 * failure shows at the first use rather than as a null reference.
 */
package com.dalnono.elnero.transform.descriptor;

import com.dalnono.elnero.util.repository.AbstractRepository;

import java.util.Set;

import org.openide.util.Lookup;

/**
 * Looks up the registered repository, falling back to a stub that rejects every call.
 */
public abstract class TransformSetRepository extends AbstractRepository {
    public abstract boolean put(TransformSet set);
    public abstract boolean remove(String name);

    public abstract Set<TransformSet> allSets();
    public abstract TransformSet get(String name);
    public abstract boolean contains(String name);
    public abstract void removeEmptySets();

    /**
     * Never returns null. When nothing is registered in the default Lookup, every method of the
     * returned repository throws UnsupportedOperationException.
     */
    public static TransformSetRepository getDefault() {
        TransformSetRepository rep = Lookup.getDefault().lookup(TransformSetRepository.class);
        if(rep == null) {
            // A fresh stub is built on every call that finds no registration; it holds no state,
            // so separate instances behave identically.
            rep = new DefaultTransformSetRepository();
        }
        return rep;
    }

    /**
     * Private, so it can be obtained only through getDefault and never from the Lookup itself.
     */
    private static class DefaultTransformSetRepository extends TransformSetRepository
    {
        @Override
        public boolean put(TransformSet set) {
            throw new UnsupportedOperationException("No set repository registered.");
        }

        @Override
        public boolean remove(String name) {
            throw new UnsupportedOperationException("No set repository registered.");
        }

        @Override
        public Set<TransformSet> allSets() {
            throw new UnsupportedOperationException("No set repository registered.");
        }

        @Override
        public TransformSet get(String name) {
            throw new UnsupportedOperationException("No set repository registered.");
        }

        @Override
        public boolean contains(String name) {
            throw new UnsupportedOperationException("No set repository registered.");
        }

        @Override
        public void removeEmptySets() {
            throw new UnsupportedOperationException("No set repository registered.");
        }
    }
}
