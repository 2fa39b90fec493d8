/*
 * Reads machines with their attributes from an archive and installs machines into the default
 * repository. read loads machine entries, then attribute entries, and joins them by file name.
 * apply adds new machines, replaces stored ones that differ while keeping their hub items, and
 * counts what it handled.
 */
package com.dalnono.elnero.automation.imex;

import com.dalnono.elnero.archive.mtz.ElneroArchiveReader;
import com.dalnono.elnero.automation.MachineDescriptor;
import com.dalnono.elnero.automation.MachineRepository;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.openide.util.Exceptions;

public class MachineImporter {

    public MachineImporter() {
    }

    public List<MachineDescriptor> read(ElneroArchiveReader zipReader) throws IOException {
        MachineEntryFactory machineEntryFactory = new MachineEntryFactory();
        List<MachineWrapper> wrappers = zipReader.readAll(machineEntryFactory, "Graph1");
        // With no machine entries, attributes are not read at all and an empty immutable list is
        // returned.
        if (wrappers.isEmpty()) {
            return Collections.emptyList();
        }

        MachineAttributesEntryFactory attributesFactory = new MachineAttributesEntryFactory();
        List<MachineAttributesWrapper> attributesWrappers = zipReader.readAll(attributesFactory, "Graph1");

        List<MachineDescriptor> machines = getMachines(wrappers, attributesWrappers);

        return machines;
    }

    public int apply(Collection<MachineDescriptor> machines, final String hubItem) {
        MachineRepository repo = MachineRepository.getDefault();
        int fixedCount = 0;

        for (MachineDescriptor machine : machines) {
            try {
                // The hub item is attached before the repository lookup, so any descriptor stored
                // below already carries it.
                if (hubItem != null) {
                    machine.addHubItem(hubItem);
                }
                
                MachineDescriptor oldMachine = repo.get(machine.getName());

                if (oldMachine != null) {
                    // An identical machine is left alone. A differing one replaces the stored
                    // copy: the stored copy is removed first, and its hub items are merged into
                    // the new descriptor before that descriptor is added. Either way the machine
                    // counts toward the result; only an IOException skips the count.
                    if (!oldMachine.isCopy(machine)) {
                        repo.remove(oldMachine);
                        transferHubItems(oldMachine, machine);
                        repo.add(machine);
                    }
                } else {
                    repo.add(machine);
                }
                fixedCount++;
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }

        return fixedCount;
    }

    private List<MachineDescriptor> getMachines(List<MachineWrapper> wrappers, List<MachineAttributesWrapper> attributesWrappers) {
        List<MachineDescriptor> machines = new ArrayList<>();
        for (MachineWrapper wrapper : wrappers) {
            MachineDescriptor machine = wrapper.getMachine();
            // Every attributes wrapper with a matching file name is applied, so a later duplicate
            // overrides an earlier one. Machines without a match keep the flags they got from
            // deserialization.
            for (MachineAttributesWrapper attributes : attributesWrappers) {
                if (wrapper.getFileName().equals(attributes.getFileName())) {
                    machine.setEnabled(attributes.isEnabled());
                    machine.setFavorite(attributes.isFavorite());
                }
            }
            machines.add(machine);
        }
        return machines;
    }

    private void transferHubItems(MachineDescriptor sourceMachine, MachineDescriptor targetMachine) {
        for (String hubItem : sourceMachine.getHubItems()) {
            // Merges without duplicates. Example: source [a, b] and target [b] leaves the target
            // with one b plus a.
            if (!targetMachine.getHubItems().contains(hubItem)) {
                targetMachine.addHubItem(hubItem);
            }
        }
    }
}
