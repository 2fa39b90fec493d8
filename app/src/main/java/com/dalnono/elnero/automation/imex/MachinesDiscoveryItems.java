/*
 * Holds the machines found by a discovery provider, exposing the list as given, its size, a fixed
 * "Machines" description and the set of machine names.
 */
package com.dalnono.elnero.automation.imex;

import com.dalnono.elnero.automation.MachineDescriptor;
import com.dalnono.elnero.discovery.DiscoveryContext;
import com.dalnono.elnero.discovery.DiscoveryItems;
import com.dalnono.elnero.discovery.DiscoveryProvider;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MachinesDiscoveryItems extends DiscoveryItems {
   private final List<MachineDescriptor> _machines;

    public MachinesDiscoveryItems(DiscoveryProvider provider, List<MachineDescriptor> machines, DiscoveryContext context) {
        super(provider, context);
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

    /**
     * Duplicate names collapse into one entry, and a null list yields an empty set rather than
     * failing.
     */
    public Set<String> getItemNames() {
        Set<String> names = new HashSet<>();
        if (null != _machines) {
            for (MachineDescriptor machine : _machines) {
                names.add(machine.getName());
            }
        }
        return names;
    }
}
