/*
 * Discovers machines through a server's V3 endpoint and turns each returned definition into a
 * MachineDescriptor. Filtering, installing and cleanup are handed to a
 * MachineDiscoveryProviderDelegate that knows this provider as the source.
 */
package com.dalnono.elnero.automation.imex;

import com.elnero.tx3.java.api.discovery.MachineDefinition;
import com.dalnono.elnero.automation.MachineDescriptor;
import com.dalnono.elnero.discovery.DiscoveryProvider;
import com.dalnono.elnero.json.discovery.JsonDiscoveryContext;
import com.dalnono.elnero.json.discovery.JsonDiscoveryProvider;
import com.dalnono.elnero.transform.protocol.v3.api.proxy.V3HttpProxy;

import java.util.ArrayList;
import java.util.List;

public class MachineJsonDiscoveryProvider extends JsonDiscoveryProvider<MachinesDiscoveryItems> implements DiscoveryProvider<MachinesDiscoveryItems> {

    /**
     * Created with this provider so that items the delegate returns name it as their provider.
     */
    private final MachineDiscoveryProviderDelegate delegate = new MachineDiscoveryProviderDelegate(this);

    @Override
    public MachinesDiscoveryItems fetch(JsonDiscoveryContext dc) {
        V3HttpProxy proxy = new V3HttpProxy(dc.getV3Url());

        List<MachineDefinition> machineDefs = proxy.listMachines(true);
        List<MachineDescriptor> machines = new ArrayList<>();
        for (MachineDefinition machineDef : machineDefs) {
            // Missing flags fall back to defaults: enabled true, favorite false, read-only false.
            // Example: a definition with only favorite set to true becomes an enabled favorite
            // that is not read-only.
            boolean enabled = true;
            if (machineDef.getEnabled() != null) {
                enabled = machineDef.getEnabled();
            }
            boolean isFavorite = false;
            if (machineDef.getFavorite() != null) {
                isFavorite = machineDef.getFavorite();
            }
            boolean readOnly = false;
            if (machineDef.getReadOnly() != null) {
                readOnly = machineDef.getReadOnly();
            }
            // The definition's code is parsed by MachineSerializer together with the three
            // resolved flags.
            machines.add(MachineSerializer.read(machineDef.getCode(), isFavorite, enabled, readOnly));

        }

        return new MachinesDiscoveryItems(this, machines, dc);
    }

    @Override
    public MachinesDiscoveryItems getNewAndMerged(MachinesDiscoveryItems items) {
        return delegate.getNewAndMerged(items);
    }

    @Override
    public void apply(MachinesDiscoveryItems machines) {
        delegate.apply(machines);
    }

    @Override
    public void cleanup() {
        delegate.cleanup();
    }

}
