package com.dalnono.elnero.automation.imex;

import com.dalnono.elnero.archive.mtz.ElneroArchiveReader;
import com.dalnono.elnero.archive.mtz.discover.DiscoveryMergingRules;
import com.dalnono.elnero.archive.mtz.discover.MtzDiscoveryItems;
import com.dalnono.elnero.archive.mtz.discover.MtzDiscoveryProvider;
import com.dalnono.elnero.automation.MachineDescriptor;
import com.dalnono.elnero.automation.MachineRepository;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.openide.util.Exceptions;

public class MachineDiscoveryProvider extends MtzDiscoveryProvider {
    public MachineDiscoveryProvider() {
    }
    
    @Override
    public MtzDiscoveryItems read(ElneroArchiveReader mar) throws IOException {
        MachineImporter i = new MachineImporter();
        List<MachineDescriptor> macs = i.read(mar);
        return new MtzMachines(macs);
    }
    
    @Override
    public void apply(MtzDiscoveryItems items, DiscoveryMergingRules mergeRules) {
        MtzMachines mtzMach = (MtzMachines) items;
        for (MachineDescriptor machineDescriptor : mtzMach.getMachines()) {
            // Discovered machines are marked read-only before they are stored, so the repository
            // keeps them as read-only.
            machineDescriptor.setReadOnly(true);
        }
        
        MachineImporter i = new MachineImporter();
        i.apply(mtzMach.getMachines());
    }

    @Override
    public MtzDiscoveryItems removeExisting(MtzDiscoveryItems items, DiscoveryMergingRules mergeRules) {
        MtzMachines mtzMach = (MtzMachines) items;
        List<MachineDescriptor> candidates = mtzMach.getMachines();
        List<MachineDescriptor> toMerge = new ArrayList<MachineDescriptor>();
        MachineRepository repo = MachineRepository.getDefault();
        for (MachineDescriptor candidate : candidates) {
            try {
                MachineDescriptor exist = repo.get(candidate.getName());
                // A candidate is kept when no machine has its name or when the existing one is not
                // a copy of it. Identical machines are dropped.
                if (exist == null || !exist.isCopy(candidate))
                    toMerge.add(candidate);
            } catch (IOException ex) {
                // A failed lookup drops only this candidate, and the remaining candidates are
                // still checked.
                Exceptions.printStackTrace(ex);
            }
        }
        candidates = toMerge;
        
        return new MtzMachines(candidates);
    }
    
    /**
     * Holds the given list directly without copying it. The size reported is the size of that
     * list.
     */
    private class MtzMachines extends MtzDiscoveryItems {
        private List<MachineDescriptor> _machines;
        
        private MtzMachines(List<MachineDescriptor> entities) {
            super(MachineDiscoveryProvider.this);
            _machines = entities;
        }
        
        @Override
        public String getDescription() {
            return "Machines";
        }
        
        public List<MachineDescriptor> getMachines() {
            return _machines;
        }
        
        @Override
        public int size() {
            return _machines.size();
        }
    }
}
