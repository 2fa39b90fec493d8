/*
 * Cleans up machines when a hub seed is uninstalled: for each URL granted to the seed, read-only
 * machines drop that URL from their hub items, and those left with none are removed from the
 * repository.
 */
package com.dalnono.elnero.automation;

import com.dalnono.elnero.seeds.api.HubSeedDescriptor;
import com.dalnono.elnero.seeds.api.HubSeedResources;
import com.dalnono.elnero.seeds.api.HubSeedUrl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org.openide.util.Exceptions;

public class MachineHubSeedResources extends HubSeedResources {

    @Override
    public void uninstall(HubSeedDescriptor hubSeed) {
        for (HubSeedUrl url : hubSeed.getGrantedHubSeedUrls()) {
            uninstall(url.getUrl());
        }
    }

    private void uninstall(String hubSeedUrl) {
        MachineRepository repo = MachineRepository.getDefault();
        Collection<? extends MachineDescriptor> allMachines = new HashSet<MachineDescriptor>();
        try {
            // If listing fails, the empty set stays in place, so nothing is removed for this URL.
            allMachines = repo.getAll();
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
        List<String> machinesToRemove = new ArrayList<String>();
        for (MachineDescriptor machine : allMachines) {
            if(machine.isReadOnly()){
                boolean removedHubItem = machine.removeHubItem(hubSeedUrl);
                // Only a machine that actually held this URL and now has no hub items is removed;
                // one that never held it is kept.
                if(removedHubItem && machine.getHubItems().isEmpty()){
                    machinesToRemove.add(machine.getName());
                }
            }
        }
        for (String machineName : machinesToRemove) {
            try {
                repo.remove(repo.get(machineName));
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
    }
    
    
}
