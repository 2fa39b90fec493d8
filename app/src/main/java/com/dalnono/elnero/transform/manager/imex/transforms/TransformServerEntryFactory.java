/*
 * Lets the archive code create TransformServerEntry objects from paths, and reports the folder and
 * extension that entries of this kind use.
 */
package com.dalnono.elnero.transform.manager.imex.transforms;

import com.dalnono.elnero.archive.mtz.EntryFactory;

public class TransformServerEntryFactory implements EntryFactory<TransformServerEntry>{

    @Override
    public TransformServerEntry create(String path) {
        return new TransformServerEntry(path);
    }

    public String getFolderName() {
        return TransformServerEntry.DefaultFolder;
    }

    public String getExtension() {
        return TransformServerEntry.Type;
    }
}
