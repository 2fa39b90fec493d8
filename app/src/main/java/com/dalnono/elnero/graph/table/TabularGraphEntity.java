/*
 * Column-to-property map for one graph entity, identified by its spec name.
 */
package com.dalnono.elnero.graph.table;

public interface TabularGraphEntity extends PropertyToColumnMap{
    public String getEntitySpecName();
}
