/*
 * Exports machines from the default repository into an archive. getCurrentConfig wraps every
 * stored machine as selectable, or returns null when there are none or the repository fails.
 * saveConfig writes, for each selected machine, a machine entry and an attributes entry that share
 * one unique file name.
 */
package com.dalnono.elnero.automation.imex;

import com.dalnono.elnero.archive.mtz.ElneroArchiveWriter;
import com.dalnono.elnero.automation.MachineDescriptor;
import com.dalnono.elnero.automation.MachineRepository;
import com.dalnono.elnero.importexport.Config;
import com.dalnono.elnero.importexport.ConfigExporter;
import com.dalnono.elnero.util.FileUtilities;
import com.dalnono.elnero.util.StringUtilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.openide.util.Exceptions;

public class MachineExporter extends ConfigExporter {

    @Override
    public Config getCurrentConfig() {
        try {
            Collection<? extends MachineDescriptor> machines = MachineRepository.getDefault().getAll();
            if (machines.isEmpty()) {
                return null;
            } else {
                return new MachineConfig(Util.createSelectables(machines));
            }
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
            return null;
        }
    }

    @Override
    public int saveConfig(ElneroArchiveWriter writer, Config config) throws IOException {
        MachineConfig machineConfig = (MachineConfig) config;
        List<String> names = new ArrayList<>();
        for (SelectableMachine selected : machineConfig.getSelectedMachines()) {
            if (selected.isSelected()) {
                MachineDescriptor machine = selected.getMachine();
                // Both entries get the same name so the importer can match the attributes to their
                // machine.
                String name = getFileName(machine, names);
                writer.write(new MachineEntry(new MachineWrapper(name, machine)));
                writer.write(new MachineAttributesEntry(new MachineAttributesWrapper(name, machine)));
            }
        }
        // Each written machine adds one name, so the count equals the number of machines exported.
        return names.size();
    }

    private String getFileName(MachineDescriptor machine, List<String> names) {
        String name = machine.getName();
        // Illegal filename characters are replaced first. The name is then made unique against the
        // names already used in this export, so two machines whose cleaned names collide don't
        // overwrite each other's entries.
        String fileName = FileUtilities.replaceIllegalChars(name);
        fileName = StringUtilities.createUniqueString(names, fileName);
        names.add(fileName);
        return fileName;
    }
}
