package com.dalnono.elnero.graph.table.io;

import com.dalnono.elnero.typing.TypeDescriptor;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * A one-way, forward iterator on tabular data.
 * 
 */
public interface TabularGraphIterator extends AutoCloseable {
    /**
     * True while another row can be reached by next.
     */
    public boolean hasNext();
    /**
     * Moves to the next row; the iterator starts on the first row, so getRow reads it before any
     * call.
     */
    public void next();
    /**
     * Row cells of the current position, converted by the column index to type map where one is
     * given.
     */
    public List<Object> getRow(Map<Integer, TypeDescriptor> propertyTypes) throws IOException;
}
