/*
 * Imports machine definitions found in archives during discovery and reconciles the machine
 * repository with them afterwards. `read` parses an archive into an `MtzMachines` batch tied to
 * its discovery context. `getNewAndMerged` narrows a batch to machines that are absent from the
 * repository or differ from the stored one. `apply` marks the batch read-only, imports it under
 * the hub item resolved from the context's seed URL, and records each machine name per hub item.
 * `cleanup` is meant to run after the `apply` calls: it strips hub items from repository machines
 * that were not re-applied for them or whose seed is no longer installed, and deletes machines
 * left with no hub items.
 */
package com.dalnono.elnero.automation.imex;

import com.dalnono.elnero.archive.mtz.ElneroArchiveReader;
import com.dalnono.elnero.archive.mtz.discover.DiscoveryContext;
import com.dalnono.elnero.archive.mtz.discover.MtzDiscoveryItems;
import com.dalnono.elnero.archive.mtz.discover.MtzDiscoveryProvider;
import com.dalnono.elnero.automation.MachineDescriptor;
import com.dalnono.elnero.automation.MachineRepository;
import com.dalnono.elnero.seeds.api.HubSeedDescriptor;
import com.dalnono.elnero.seeds.api.HubSeeds;
import com.dalnono.elnero.seeds.api.registry.DefaultHubSeedRegistry;
import com.dalnono.elnero.seeds.api.registry.HubSeedRegistry;
import com.dalnono.elnero.seeds.api.registry.HubSeedSettings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.openide.util.Exceptions;

public class MachineDiscoveryProvider extends MtzDiscoveryProvider<MachineDiscoveryProvider.MtzMachines> {
    /**
     * Maps a hub item name to the machines applied for it, keyed by machine name. It builds up
     * across `apply` calls, is read by `cleanup`, and is emptied at the end of `cleanup`.
     */
    private final Map<String, Map<String, MachineDescriptor>> machinesPerHubItem = new HashMap<>();

    @Override
    public MtzMachines read(DiscoveryContext ctx, ElneroArchiveReader reader) throws IOException {
        MachineImporter importer = new MachineImporter();
        return new MtzMachines(importer.read(reader), ctx);
    }

    @Override
    public void apply(MtzMachines machines) {
        for (MachineDescriptor machine : machines.getMachines()) {
            // The machines are flagged read-only before they are handed to the importer below.
            machine.setReadOnly(true);
        }

        DiscoveryContext ctx = machines.getContext();
        String seedUrl = ctx.getSeedUrl();
        HubSeedDescriptor hubSeed = HubSeedRegistry.getDefault().getHubSeed(seedUrl);
        // When the seed URL is not in the registry, `hubItem` is null. The machines are still
        // imported, but nothing is recorded, so `cleanup` never prunes on their behalf.
        String hubItem = hubSeed == null ? null : hubSeed.getName();

        MachineImporter importer = new MachineImporter();
        importer.apply(machines.getMachines(), hubItem);

        if(hubItem != null) {
            Map<String, MachineDescriptor> machinesForHubItem = this.machinesPerHubItem.get(hubItem);
            if(machinesForHubItem == null) {
                machinesForHubItem = new HashMap<>();
                this.machinesPerHubItem.put(hubItem, machinesForHubItem);
            }

            for (MachineDescriptor machine : machines.getMachines()) {
                machinesForHubItem.put(machine.getName(), machine);
            }
        }
    }

    public void cleanup() {
        MachineRepository repo = MachineRepository.getDefault();
        for (Map.Entry<String, Map<String, MachineDescriptor>> entry : machinesPerHubItem.entrySet()) {
            String hubItem = entry.getKey();
            try {
                Map<String, MachineDescriptor> machinesForHubItem = entry.getValue();
                // The repository contents are copied first, so that `repo.remove` inside the loop
                // does not change the collection being iterated.
                List<MachineDescriptor> repoMachines = new ArrayList(repo.getAll());
                for (MachineDescriptor machine : repoMachines) {
                    // Example: for hub item "h", a machine with hub items {h, k} that was not
                    // applied under "h" keeps {k}. One with only {h} becomes empty and is removed.
                    if (machine.getHubItems().contains(hubItem) && !machinesForHubItem.containsKey(machine.getName())) {
                        machine.removeHubItem(hubItem);
                        if (machine.getHubItems().isEmpty()) {
                            repo.remove(machine);
                        }
                    }
                }
            } catch (IOException ex) {
                // A failure is logged for this hub item only, and the loop moves on to the next
                // entry.
                Exceptions.printStackTrace(ex);
            }
        }
        machinesPerHubItem.clear();

        HubSeedRegistry hubSeedRegistry = DefaultHubSeedRegistry.getDefault();
        if(hubSeedRegistry.isOnline()) {
            HubSeeds seeds = hubSeedRegistry.getSeeds(false);
            List<String> allInstalledHubItems = new ArrayList<>();
            HubSeedSettings settings = HubSeedSettings.getDefault();
            for (HubSeedDescriptor seed : seeds.getSeeds()) {
                if(settings.isInstalled(seed)) {
                    allInstalledHubItems.add(seed.getName());
                }
            }
            try {
                List<MachineDescriptor> repoMachines = new ArrayList(repo.getAll());
                for (MachineDescriptor machine : repoMachines) {
                    List<String> machineHubItems = new ArrayList<>(machine.getHubItems());
                    // What remains are the hub items whose seeds are not installed. Example: a
                    // machine with {a, b} while only "a" is installed loses "b".
                    machineHubItems.removeAll(allInstalledHubItems);
                    for (String machineHubItem : machineHubItems) {
                        machine.removeHubItem(machineHubItem);
                        if (machine.getHubItems().isEmpty()) {
                            repo.remove(machine);
                        }
                    }
                }
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
    }

    @Override
    public MtzMachines getNewAndMerged(MtzMachines items) {
        List<MachineDescriptor> machines = items.getMachines();
        List<MachineDescriptor> newMachines = new ArrayList<>();
        MachineRepository repository = MachineRepository.getDefault();
        for (MachineDescriptor newMachine : machines) {
            try {
                MachineDescriptor oldMachine = repository.get(newMachine.getName());
                // A machine is kept when the repository has none by that name or `isCopy` returns
                // false. If the lookup throws, the machine is logged and left out of the result.
                if(oldMachine == null || !oldMachine.isCopy(newMachine))
                    newMachines.add(newMachine);
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        return new MtzMachines(newMachines, items.getContext());
    }


    /**
     * Inner class bound to the enclosing provider, which it passes to the superclass. Its
     * constructor is private, so batches come only from this provider.
     */
    public class MtzMachines extends MtzDiscoveryItems {
        private final List<MachineDescriptor> _machines;

        private MtzMachines(List<MachineDescriptor> machines, DiscoveryContext context) {
            super(MachineDiscoveryProvider.this, context);
            _machines = machines;
        }

        public String getDescription() {
            return "Machines";
        }

        public List<MachineDescriptor> getMachines() {
            return _machines;
        }

        public int size() {
            return _machines.size();
        }
    }
}
