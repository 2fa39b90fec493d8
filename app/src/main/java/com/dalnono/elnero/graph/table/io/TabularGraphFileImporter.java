/*
 * Base for importers that read rows from one file: subclasses supply open(), and the row count and
 * source name are derived from the file and that iterator.
 */
package com.dalnono.elnero.graph.table.io;

import java.io.File;

/**
 * Reads tabular data from a file.
 * 
 */
public abstract class TabularGraphFileImporter implements TabularGraphImporter {
    private final File file;

    public TabularGraphFileImporter(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    /**
     * Counts by opening a fresh iterator and calling next while hasNext is true, so each call
     * reads through the whole file again.
     */
    public long getRowCount() throws Exception {
        long rows = 0;
        try (TabularGraphIterator iter = open()) {
            while (iter.hasNext()) {
                iter.next();
                rows++;
            }
        }
        return rows;
    }

    @Override
    public String getSourceName() {
        if (getFile() != null) {
            return getFile().getName();
        } else {
            return "Tabular File";
        }
    }
}
