package com.dalnono.elnero.imgfactory.imex;

import com.dalnono.elnero.archive.mtz.EntryFactory;

/**
 * Selects the cached image files (Cache/Images/*.png) of a graph archive.
 */
public class ImageCacheFileEntryFactory implements EntryFactory<ImageCacheFileEntry> {
    @Override
    public String getFolderName() {
        // Entries in this folder with this extension are built as ImageCacheFileEntry from their
        // name.
        return ImageCacheFileEntry.DefaultFolder;
    }

    @Override
    public String getExtension() {
        return ImageCacheFileEntry.Type;
    }

    @Override
    public ImageCacheFileEntry create(String name) {
        return new ImageCacheFileEntry(name);
    }
}
