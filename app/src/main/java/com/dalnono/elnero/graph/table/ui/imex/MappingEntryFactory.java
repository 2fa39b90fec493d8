/*
 * Creates a MappingEntry for each archive path and reports the same folder and extension that
 * MappingEntry writes with, so the reader looks where MappingExporter puts entries.
 */
package com.dalnono.elnero.graph.table.ui.imex;

import com.dalnono.elnero.archive.mtz.EntryFactory;

/**
 * {@link EntryFactory} for {@link MappingEntry}s.
 *
 * 
 */
public class MappingEntryFactory implements EntryFactory<MappingEntry>{
    @Override
    public MappingEntry create(String path) {
        return new MappingEntry(path);
    }

    @Override
    public String getFolderName() {
        return MappingEntry.DefaultFolder;
    }

    @Override
    public String getExtension() {
        return MappingEntry.Type;
    }
    
}
