/*
 * Holds the logic shared by the machine discovery providers: it filters discovered machines,
 * installs them, and later prunes machines tied to hub items that are gone. getNewAndMerged keeps
 * only machines that are missing from the repository or differ from the stored copy. apply marks
 * them read-only, installs them with the context's seed URL as hub item, and records them per seed
 * URL in a static map. cleanup uses that map, and the installed hub items when the registry is
 * online, to strip stale hub items and remove machines left with none; it then empties the map.
 */
package com.dalnono.elnero.automation.imex;

import com.dalnono.elnero.automation.MachineDescriptor;
import com.dalnono.elnero.automation.MachineRepository;
import com.dalnono.elnero.discovery.DiscoveryContext;
import com.dalnono.elnero.discovery.DiscoveryProvider;
import com.dalnono.elnero.seeds.api.HubSeedDescriptor;
import com.dalnono.elnero.seeds.api.HubSeedUrl;
import com.dalnono.elnero.seeds.api.HubSeeds;
import com.dalnono.elnero.seeds.api.registry.DefaultHubSeedRegistry;
import com.dalnono.elnero.seeds.api.registry.HubSeedRegistry;
import com.dalnono.elnero.seeds.api.registry.HubSeedSettings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.openide.util.Exceptions;

class MachineDiscoveryProviderDelegate implements DiscoveryProvider<MachinesDiscoveryItems> {

    private static final Logger LOG = Logger.getLogger(MachineDiscoveryProviderDelegate.class.getName());

    /**
     * The map is static, so every delegate instance, JSON and MTZ alike, shares one map keyed by
     * seed URL and then by machine name. apply fills it and cleanup empties it.
     */
    private static final Map<String, Map<String, MachineDescriptor>> machinesPerHubItem = new ConcurrentHashMap<>();

    /**
     * The outer provider, kept so that returned items name it as their source rather than this
     * delegate.
     */
    private final DiscoveryProvider provider;

    public MachineDiscoveryProviderDelegate(final DiscoveryProvider provider) {
        this.provider = provider;
    }

    @Override
    public MachinesDiscoveryItems getNewAndMerged(MachinesDiscoveryItems items) {
        List<MachineDescriptor> machines = items.getMachines();
        List<MachineDescriptor> newMachines = new ArrayList<>();
        MachineRepository repository = MachineRepository.getDefault();
        for (MachineDescriptor machine : machines) {
            try {
                // The lookup is by name. If the repository can't be read, the error is logged and
                // that machine is left out of the result.
                MachineDescriptor currentMachine = repository.get(machine.getName());

                // Example: a discovered machine whose name is unknown, or whose stored copy
                // differs according to isCopy, is kept. An identical one is dropped.
                if (currentMachine == null || !currentMachine.isCopy(machine)) {
                    newMachines.add(machine);
                }
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        return new MachinesDiscoveryItems(provider, newMachines, items.getContext());
    }

    @Override
    public void apply(MachinesDiscoveryItems machines) {
        //set the new machines as read only
        for (MachineDescriptor m : machines.getMachines()) {
            m.setReadOnly(true);
        }

        //associate this machines to its discovery url
        final DiscoveryContext ctx = machines.getContext();
        final String seedUrl = ctx.getSeedUrl();
        MachineImporter importer = new MachineImporter();
        
        LOG.log(Level.FINE, String.format("Associating %s machines with seed url: %s", machines.getMachines().size(), seedUrl));
        
        // Machines are installed before they are recorded. A null seed URL installs them with no
        // hub item and records nothing.
        importer.apply(machines.getMachines(), seedUrl);

        if (seedUrl != null) {
            //register machine on installed hub items
            Map<String, MachineDescriptor> machinesForHubItem = machinesPerHubItem.get(seedUrl);
            // Machines from several apply calls for the same seed URL add up. A repeated name
            // replaces the earlier descriptor.
            if (machinesForHubItem == null) {
                machinesForHubItem = new HashMap<>();
                machinesPerHubItem.put(seedUrl, machinesForHubItem);
            }
            for (MachineDescriptor machine : machines.getMachines()) {
                machinesForHubItem.put(machine.getName(), machine);
            }
        }

        LOG.log(Level.FINE, String.format("Installed %s machines for hub seed url: %s", machines.getMachines().size(), seedUrl));
    }

    public void cleanup() {
        MachineRepository repo = MachineRepository.getDefault();
        //remove all machines that are no more associated to installed hub items
        for (Map.Entry<String, Map<String, MachineDescriptor>> entry : machinesPerHubItem.entrySet()) {
            final String seedUrl = entry.getKey();
            try {
                final Map<String, MachineDescriptor> machinesForHubItem = entry.getValue();
                // A snapshot copy is looped over, so removing machines from the repository does
                // not change the list being iterated.
                final List<MachineDescriptor> repoMachines = new ArrayList<>(repo.getAll());
                for (MachineDescriptor machine : repoMachines) {
                    // For each recorded seed URL, a machine that carries that URL but was not
                    // installed under it in this round loses it, and is removed once no hub items
                    // remain. Example: machine A with hub items [u1, u2], not recorded for u1,
                    // keeps [u2] and stays.
                    if (machine.getHubItems().contains(seedUrl)) {
                        if (!machinesForHubItem.containsKey(machine.getName())) {
                            machine.removeHubItem(seedUrl);
                            if (machine.getHubItems().isEmpty()) {
                                LOG.log(Level.FINE, String.format("Removing machine: %s for hub seed url: %s)", machine.getName(), seedUrl));
                                repo.remove(machine);
                            }
                        }
                    }
                }
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        // Clearing here means the next cleanup only knows about apply calls made after this point.
        machinesPerHubItem.clear();

        final HubSeedRegistry hubSeedRegistry = DefaultHubSeedRegistry.getDefault();
        // The second pass runs only when the registry is online, because it needs the granted URLs
        // of the installed seeds.
        if (hubSeedRegistry.isOnline()) {
            HubSeeds seeds = hubSeedRegistry.getSeeds(false);
            List<String> allInstalledHubItems = new ArrayList<>();
            HubSeedSettings settings = HubSeedSettings.getDefault();
            for (HubSeedDescriptor seed : seeds.getSeeds()) {
                if (settings.isInstalled(seed)) {
                    // Collects the granted URLs of every installed seed. The same URL may appear
                    // more than once, which removeAll tolerates.
                    allInstalledHubItems.addAll(seed.getGrantedHubSeedUrls().stream()
                            .map(HubSeedUrl::getUrl)
                            .collect(Collectors.toList()));
                    LOG.log(Level.FINE, String.format("Detected: %s installed hub items", allInstalledHubItems.size()));
                }
            }

            try {
                final List<MachineDescriptor> repoMachines = new ArrayList<>(repo.getAll());
                for (MachineDescriptor machine : repoMachines) {
                    List<String> machineHubItems = new ArrayList<>(machine.getHubItems());
                    // What remains are the machine's hub items that no installed seed grants. Each
                    // is removed in turn, and the machine is deleted as soon as its list is empty.
                    // Machines with no hub items are never touched. Example: hub items [u1, u3]
                    // with only u1 installed removes u3, and the machine stays.
                    machineHubItems.removeAll(allInstalledHubItems);
                    for (String hubItem : machineHubItems) {
                        machine.removeHubItem(hubItem);
                        if (machine.getHubItems().isEmpty()) {
                            LOG.log(Level.FINE, String.format("Removing machine: %s for hub seed: %s)", machine.getName(), hubItem));
                            repo.remove(machine);
                        }
                    }
                }
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }

    }

}
