/*
 * Column-to-property map for an indexed link between a source and a target entity.
 */
package com.dalnono.elnero.graph.table;

public interface TabularGraphLink extends PropertyToColumnMap{
    public int getIndex();
    public void setIndex(int index);
    
    public TabularGraphEntity getSource();
    public TabularGraphEntity getTarget();
}
