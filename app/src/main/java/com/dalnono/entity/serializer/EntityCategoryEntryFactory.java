/*
 * Rebuilds category entries from stored paths and reports the same folder and extension that
 * EntityCategoryEntry writes with, so saved categories can be found.
 */
package com.dalnono.entity.serializer;

import com.dalnono.elnero.archive.mtz.EntryFactory;

public class EntityCategoryEntryFactory implements EntryFactory<EntityCategoryEntry> {
    @Override
    public EntityCategoryEntry create(String name) {
        return new EntityCategoryEntry(name);
    }
    
    public String getFolderName() {
        return EntityCategoryEntry.DefaultFolder;
    }

    public String getExtension() {
        return EntityCategoryEntry.Type;
    }
}
