/*
 * Lets the archive reader create MachineEntry objects by name and find them by the entry's
 * Machines folder and machine extension constants.
 */
package com.dalnono.elnero.automation.imex;

import com.dalnono.elnero.archive.mtz.EntryFactory;

public class MachineEntryFactory implements EntryFactory<MachineEntry> {

    @Override
    public MachineEntry create(String name) {
        return new MachineEntry(name);
    }

    @Override
    public String getFolderName() {
        return MachineEntry.DefaultFolder;
    }

    @Override
    public String getExtension() {
        return MachineEntry.Type;
    }
}
