/*
 * Tells the archive reader to look in the Icons folder for png files and to build an
 * IconRegistryIconEntry for each one.
 */
package com.dalnono.elnero.mtgx.imex;

import com.dalnono.elnero.archive.mtz.EntryFactory;

public class IconRegistryIconFactory implements EntryFactory<IconRegistryIconEntry>{

    @Override
    public IconRegistryIconEntry create(String file) {
        return new IconRegistryIconEntry(file);
    }

    @Override
    public String getFolderName() {
        return IconRegistryIconEntry.DefaultFolder;
    }

    @Override
    public String getExtension() {
        return IconRegistryIconEntry.Type;
    }
}
