package com.velnoren.pandora;

import java.util.List;

/**
 * Describes which properties the index holds, including nested sub-properties.
 */
public interface PandoraSchema {

    /**
     * Get all main properties.
     *
     * @return List of properties.
     */
    List<PandoraProperty> getMainProperties() throws PandoraException;

    /**
     * Get main properties of type.
     *
     * @param type Type.
     * @return List of properties.
     */
    List<PandoraProperty> getMainProperties(Class type) throws PandoraException;

    /**
     * Get sub-properties for given property name.
     *
     * @param propertyName Name of main property.
     * @return List of properties.
     */
    List<PandoraProperty> getProperties(String propertyName) throws PandoraException;

    /**
     * Get property for given name.
     *
     * @param propertyName Name of property.
     * @return Matching property or null.
     */
    PandoraProperty getProperty(String propertyName) throws PandoraException;

    /**
     * Get sub-properties for given property name.
     *
     * @param propertyName Name of main property.
     * @param type Type of property.
     * @return List of properties.
     */
    List<PandoraProperty> getProperties(String propertyName, Class type) throws PandoraException;

    /**
     * Get property for given name and type.
     *
     * @param propertyName Name of property.
     * @param type Type of property.
     * @return Matching property or null.
     */
    PandoraProperty getProperty(String propertyName, Class type) throws PandoraException;

    /**
     * Refresh schema.
     */
    void refresh() throws PandoraException;

    /**
     * Whether this schema implementation can auto-refresh on the fly (e.g. after a change) or this must be done
     * explicitly (e.g. in batches).
     *
     * @return True if auto-refresh is enabled.
     */
    boolean isAutoRefresh();

    /**
     * Set whether this schema implementation should auto-refresh on the fly (e.g. after a change) or needs to be done
     * explicitly (e.g. in batches).
     *
     * @param autoRefresh True to enable auto-refresh.
     */
    void setAutoRefresh(boolean autoRefresh);

}
