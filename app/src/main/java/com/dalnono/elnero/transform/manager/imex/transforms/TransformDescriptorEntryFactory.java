/*
 * Tells the archive reader to create TransformDescriptorEntry objects for files with the
 * "transform" extension under the "TransformRepositories" folder.
 */
package com.dalnono.elnero.transform.manager.imex.transforms;

import com.dalnono.elnero.archive.mtz.EntryFactory;

public class TransformDescriptorEntryFactory implements EntryFactory<TransformDescriptorEntry> {
    @Override
    public TransformDescriptorEntry create(String path) {
        return new TransformDescriptorEntry(path);
    }

    @Override
    public String getFolderName() {
        return TransformDescriptorEntry.DefaultFolder;
    }

    @Override
    public String getExtension() {
        return TransformDescriptorEntry.Type;
    }
}
