package com.velnoren.pandora;

/**
 * Read access by key or by query, plus property value bounds.
 */
public interface PandoraSearch {

    /**
     * Get an artifact by unique key.
     *
     * @param key Database key.
     * @return Artifact or null.
     */
    Artifact getArtifact(long key) throws PandoraException;

    /**
     * Get artifact skeleton by unique key.
     *
     * @param key Database key.
     * @return Artifact skeleton.
     * @throws com.velnoren.pandora.PandoraException
     */
    Artifact getArtifactSkeleton(long key) throws PandoraException;

    /**
     * Get query interface.
     *
     * @return PandoraQuery query interface.
     */
    PandoraQuery query();

    /**
     * Get minimum value for property.
     *
     * @param propertyName Name of property to query.
     * @return Minimum value.
     * @throws com.velnoren.pandora.PandoraException
     */
    Object getMinimumValue(final String propertyName) throws PandoraException;

    /**
     * Get maximum value for property.
     *
     * @param propertyName Name of property to query.
     * @return Maximum value.
     * @throws com.velnoren.pandora.PandoraException
     */
    Object getMaximumValue(final String propertyName) throws PandoraException;

    /**
     * Refresh search engine.
     */
    void refresh() throws PandoraException;

    /**
     * Whether this search implementation can auto-refresh on the fly (e.g. after a change) or this must be done
     * explicitly (e.g. in batches).
     */
    boolean isAutoRefresh();

    /**
     * Set whether this search implementation should auto-refresh on the fly (e.g. after a change) or needs to be done
     * explicitly (e.g. in batches).
     *
     * @param autoRefresh True to enable auto-refresh.
     */
    void setAutoRefresh(boolean autoRefresh);

}
