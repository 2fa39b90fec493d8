package com.velnoren.pandora;

/**
 * A page of artifacts from a query. The hit count can be larger than getCount when only part of
 * the matches is returned.
 */
public interface PandoraQueryResult extends Iterable<Artifact> {

    /**
     * Get size of hits for query.
     *
     * @return hitCount
     */
    public int getHitCount();

    /**
     * Get size of this result.
     *
     * @return Number of results in result set.
     */
    public int getCount();

    /**
     * Check if result set is empty.
     *
     * @return whether result is empty.
     */
    public boolean isEmpty();

    /**
     * Get a specific item from the result set based on offset.
     *
     * @param offset Offset from beginning.
     * @return Artifact, or null.
     */
    Artifact get(int offset) throws IndexOutOfBoundsException;

    /**
     * Get first item.
     *
     * @return Artifact, or null.
     */
    Artifact getFirst();

    /**
     * Get last item.
     *
     * @return Artifact, or null.
     */
    Artifact getLast();

    /**
     * Convenience step up from get(0).getKey()
     *
     * @return First key.
     */
    long getFirstKey();

    /**
     * Convenience step up from getLast().getKey()
     *
     * @return Last key.
     */
    long getLastKey();

    /**
     * Get array of keys from this result.
     *
     * @return key array
     */
    long[] getKeys();

}
