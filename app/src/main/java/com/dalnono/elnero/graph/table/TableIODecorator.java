/*
 * Wraps another TableIO and forwards every call to it, so subclasses override only the calls they
 * extend. The interface's default addRows calls addRow on this object, so an overridden addRow
 * also applies to addRows.
 */
package com.dalnono.elnero.graph.table;

import java.util.Iterator;
import java.util.List;

public abstract class TableIODecorator implements TableIO{
    protected TableIO decorated;

    protected TableIODecorator(TableIO table) {
        this.decorated = table;
    }
    
    @Override
    public void addRow(List<String> row) {
        this.decorated.addRow(row);
    }

    @Override
    public void mergeHeader(String name) {
        this.decorated.mergeHeader(name);
    }
        
    @Override
    public Iterator<List<String>> rowIterator() {
        return this.decorated.rowIterator();
    }
    
    @Override
    public int getRowCount() {
        return this.decorated.getRowCount();
    }    
}
