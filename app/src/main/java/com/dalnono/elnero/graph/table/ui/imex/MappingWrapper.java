package com.dalnono.elnero.graph.table.ui.imex;

import com.dalnono.elnero.graph.table.TabularGraph;

/**
 * Wrapper class for the filename and the content of a mapping
 * 
 * 
 */
public class MappingWrapper {
    /**
     * Pairs a mapping with the archive file name chosen for it, which may differ from the
     * mapping's name.
     */
    private final TabularGraph _mapping;
    private final String _fileName;

    public MappingWrapper(String fileName, TabularGraph mapping) {
        _mapping = mapping;
        _fileName = fileName;
    }

    public String getFileName() {
        return _fileName;
    }

    public TabularGraph getMapping() {
        return _mapping;
    }
    
}
