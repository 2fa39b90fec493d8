/*
 * Lets the archive reader create MachineAttributesEntry objects by name and find them by the
 * entry's own Machines folder and properties extension constants.
 */
package com.dalnono.elnero.automation.imex;

import com.dalnono.elnero.archive.mtz.EntryFactory;

public class MachineAttributesEntryFactory implements EntryFactory<MachineAttributesEntry> {

    @Override
    public MachineAttributesEntry create(String name) {
        return new MachineAttributesEntry(name);
    }

    @Override
    public String getFolderName() {
        return MachineAttributesEntry.DefaultFolder;
    }

    @Override
    public String getExtension() {
        return MachineAttributesEntry.Type;
    }
}
