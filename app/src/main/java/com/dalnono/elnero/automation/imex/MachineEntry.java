/*
 * Archive entry holding one machine's serialized definition in the Machines folder under the
 * machine extension; MachineSerializer does both reading and writing. The display name is the
 * machine's name, while the entry name uses the wrapper's file name.
 */
package com.dalnono.elnero.automation.imex;

import com.dalnono.elnero.archive.mtz.Entry;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MachineEntry extends Entry<MachineWrapper> {

    public final static String Type = "machine";
    public static final String DefaultFolder = "Machines";
    
    public MachineEntry(MachineWrapper machine) {
        super(machine, DefaultFolder, machine.getFileName() + "." + Type, machine.getMachine().getName());
    }

    public MachineEntry(String name) {
        super(name);
    }

    @Override
    protected MachineWrapper read(InputStream stream) throws IOException {
        // getTypeName() supplies the file name that MachineImporter uses to pair this machine with
        // its attributes entry.
        return new MachineWrapper(getTypeName(), MachineSerializer.read(stream));
    }

    @Override
    protected void write(MachineWrapper machine, OutputStream stream) throws IOException {
        MachineSerializer.write(machine.getMachine(), stream);
    }
}
