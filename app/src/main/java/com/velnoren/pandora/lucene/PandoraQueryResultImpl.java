/*
 * Holds one set of artifacts returned by a query together with a hit count passed in separately,
 * so getHitCount and getCount can differ. First and last accessors return null, or -1 for keys,
 * when no artifacts are held. getKeys builds the key array on first use and caches it.
 */
package com.velnoren.pandora.lucene;

import com.velnoren.pandora.Artifact;
import com.velnoren.pandora.PandoraQueryResult;

import java.util.Iterator;

class PandoraQueryResultImpl implements PandoraQueryResult {

    private final int _hitCount;
    private final Artifact[] _artifacts;
    private long[] _keys;
    /**
     * Starts true, and only getKeys changes it, setting it to false, so the key array is built at
     * most once.
     */
    private boolean _isDirty = true;

    public PandoraQueryResultImpl(Artifact[] artifacts, int hitCount) {
        _hitCount = hitCount;
        _artifacts = artifacts;
    }

    @Override
    public int getHitCount() {
        return _hitCount;
    }

    public int getCount() {
        return _artifacts.length;
    }

    public boolean isEmpty() {
        return _artifacts.length == 0;
    }

    public Artifact get(int index) throws IndexOutOfBoundsException {
        // An index outside 0 to count-1 throws ArrayIndexOutOfBoundsException, a subclass of the
        // declared exception.
        return _artifacts[index];
    }

    @Override
    public Artifact getFirst() {
        if (_artifacts.length > 0) {
            return _artifacts[0];
        } else {
            return null;
        }
    }

    public Artifact getLast() {
        if (_artifacts.length > 0) {
            return _artifacts[_artifacts.length - 1];
        } else {
            return null;
        }
    }

    public long getFirstKey() {
        if (_artifacts.length > 0) {
            return _artifacts[0].getKey();
        } else {
            // -1 signals an empty result instead of a key.
            return -1;
        }
    }

    public long getLastKey() {
        if (_artifacts.length > 0) {
            return _artifacts[_artifacts.length - 1].getKey();
        } else {
            return -1;
        }
    }

    public Iterator<Artifact> iterator() {
        return new Iterator<Artifact>() {
            // Starts at -1 so the first next() moves to index 0.
            private int index = -1;

            @Override
            public boolean hasNext() {
                return index + 1 < _artifacts.length;
            }

            @Override
            public Artifact next() {
                index++;
                if (index < _artifacts.length) {
                    return _artifacts[index];
                } else {
                    // Calling next past the end returns null instead of throwing
                    // NoSuchElementException.
                    return null;
                }
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("Not implemented");
            }
        };
    }

    public long[] getKeys() {
        if (_isDirty) {
            _keys = new long[_artifacts.length];
            int i = 0;
            for (Artifact artifact : _artifacts) {
                _keys[i] = artifact.getKey();
                i++;
            }
            _isDirty = false;
        }
        // Every call returns the same cached array, so a caller's changes to it show up in later
        // calls.
        return _keys;
    }

}
