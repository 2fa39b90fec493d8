/*
 * A source of tabular rows, where open returns a forward iterator over them.
 */
package com.dalnono.elnero.graph.table.io;

import java.io.IOException;

/**
 * Reads tabular data.
 * 
 */
public interface TabularGraphImporter {
    TabularGraphIterator open() throws IOException;
    String getSourceName();
}
