package com.dalnono.elnero.imgfactory.imex;

import com.dalnono.elnero.archive.mtz.EntryFactory;

/**
 * Selects the image cache indexes (Cache/*.imgcache) of a graph archive.
 */
public class ImageCacheIndexEntryFactory implements EntryFactory<ImageCacheIndexEntry> {
    @Override
    public String getFolderName() {
        // Entries in this folder with this extension are built as ImageCacheIndexEntry from their
        // name.
        return ImageCacheIndexEntry.DefaultFolder;
    }

    @Override
    public String getExtension() {
        return ImageCacheIndexEntry.Type;
    }

    @Override
    public ImageCacheIndexEntry create(String name) {
        return new ImageCacheIndexEntry(name);
    }
}
