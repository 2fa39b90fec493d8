/*
 * Holds a graph's author and its created and modified dates. Dates are copied both on get and on
 * set, so a caller holding a Date cannot change the stored instant.
 */
package com.dalnono.elnero.ui.graph.metadata;

import com.dalnono.elnero.graph.metadata.GraphMetadata;

import java.util.Date;

/**
 * Simple implementation of the GraphMetadata
 *
 */
public class GraphMetadataImpl implements GraphMetadata {

    private String _author;
    private Date _created;
    private Date _modified;

    @Override
    public String getAuthor() {
        return _author;
    }

    @Override
    public void setAuthor(String author) {
        _author = author;
    }

    @Override
    public Date getCreated() {
        return copy(_created);
    }

    @Override
    public void setCreated(Date date) {
        _created = copy(date);
    }

    @Override
    public Date getModified() {
        return copy(_modified);
    }

    public void setModified(Date date) {
        _modified = copy(date);
    }

    /**
     * A null date passes through as null; anything else becomes a new Date with the same
     * millisecond value.
     */
    private Date copy(Date date) {
        return date != null ? new Date(date.getTime()) : null;
    }
}
