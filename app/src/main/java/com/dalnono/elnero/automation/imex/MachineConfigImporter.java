/*
 * Turns machines from an archive, or from a previous configuration folder, into a MachineConfig
 * and then installs the selected ones. Both load paths go through createConfig, which preselects
 * only machines not already in the default repository. applyConfig then passes the selected
 * descriptors to MachineImporter.apply with no hub item.
 */
package com.dalnono.elnero.automation.imex;

import com.dalnono.elnero.archive.mtz.ElneroArchiveReader;
import com.dalnono.elnero.automation.MachineDescriptor;
import com.dalnono.elnero.automation.impl.FileSystemMachineRepository;
import com.dalnono.elnero.importexport.Config;
import com.dalnono.elnero.importexport.ConfigImporter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.openide.filesystems.FileObject;

public class MachineConfigImporter extends ConfigImporter {

    public MachineConfigImporter() {
    }

    @Override
    public Config loadConfig(ElneroArchiveReader reader) throws IOException {
        MachineImporter importer = new MachineImporter();
        List<MachineDescriptor> machines = importer.read(reader);
        return createConfig(machines);
    }

    private Config createConfig(List<MachineDescriptor> machines) {
        // An empty list gives null instead of an empty configuration, so callers must handle null.
        if (machines.isEmpty()) {
            return null;
        }

        List<SelectableMachine> selectableMachines = Util.createSelectables(machines);
        MachineExistInfo existInfo = new MachineExistInfo();
        for (SelectableMachine selectableMachine : selectableMachines) {
            // Machines already present in the repository start unselected, so by default only new
            // ones get imported.
            selectableMachine.setSelected(!existInfo.exist(selectableMachine.getMachine()));
        }
        return new MachineConfig(selectableMachines);
    }

    @Override
    public Config loadPreviousConfig(FileObject configRoot) throws IOException {
        FileSystemMachineRepository repo = new FileSystemMachineRepository(configRoot);

        List<MachineDescriptor> machines = new ArrayList<MachineDescriptor>(repo.getAll());
        return createConfig(machines);
    }

    @Override
    public int applyConfig(Config config) {
        MachineImporter importer = new MachineImporter();
        MachineConfig machineConfig = (MachineConfig) config;
        
        // A set drops descriptors that are equal before applying. The returned count comes from
        // MachineImporter.apply.
        Set<MachineDescriptor> selected = new HashSet<>();
        for (SelectableMachine sel : machineConfig.getSelectedMachines()) {
            selected.add(sel.getMachine());
        }
        return importer.apply(selected, null);
    }
}
