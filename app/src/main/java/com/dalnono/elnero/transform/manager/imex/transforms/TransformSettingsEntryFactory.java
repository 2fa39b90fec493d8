/*
 * Lets the archive code create TransformSettingsEntry objects from paths, and reports the base
 * folder and extension these entries use.
 */
package com.dalnono.elnero.transform.manager.imex.transforms;

import com.dalnono.elnero.archive.mtz.EntryFactory;

public class TransformSettingsEntryFactory implements EntryFactory<TransformSettingsEntry>{

    @Override
    public TransformSettingsEntry create(String path) {
        return new TransformSettingsEntry(path);
    }

    public String getFolderName() {
        return TransformSettingsEntry.DefaultFolder;
    }

    public String getExtension() {
        return TransformSettingsEntry.Type;
    }
}
