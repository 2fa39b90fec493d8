/*
 * Creates archive entries from the "Icons" folder as IconFileEntry objects, each given the
 * metadata list. When the no-argument constructor is used, that list is null.
 */
package com.dalnono.elnero.customicons.imex;

import com.dalnono.elnero.archive.mtz.EntryFactory;

import java.util.List;

class IconEntryFactory implements EntryFactory<IconFileEntry> {

    private List<IconMetadata> metadatas;

    public IconEntryFactory() {
    }

    public IconEntryFactory(List<IconMetadata> metadatas) {
        this.metadatas = metadatas;
    }

    @Override
    public IconFileEntry create(String name) {
        return new IconFileEntry(name, metadatas);
    }

    @Override
    public String getFolderName() {
        return "Icons";
    }

    @Override
    public String getExtension() {
        return null;
    }
}
