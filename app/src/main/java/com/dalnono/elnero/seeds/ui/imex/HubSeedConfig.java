/*
 * Holds the set of hub seed descriptors offered for import or export, plus which of them are
 * selected, in the array form the base config class works with. One constructor also carries the
 * transform seeds, servers and transforms that belong with the seeds. getConfigNode turns the
 * config into a node tree for display, optionally with installed-state info.
 */
package com.dalnono.elnero.seeds.ui.imex;

import com.dalnono.elnero.importexport.BasicArrayConfig;
import com.dalnono.elnero.seeds.api.HubSeedDescriptor;
import com.dalnono.elnero.transform.descriptor.TransformDescriptor;
import com.dalnono.elnero.transform.descriptor.TransformSeed;
import com.dalnono.elnero.transform.descriptor.TransformServerInfo;

import java.util.List;
import java.util.Map;

import org.openide.nodes.Node;

final class HubSeedConfig extends BasicArrayConfig<HubSeedDescriptor> {

    private Map<HubSeedDescriptor, TransformSeed> _seedMap;
    private TransformServerInfo[] _servers;
    private TransformDescriptor[] _transforms;

    /**
     * Used by the exporter path: every seed starts out selected.
     */
    HubSeedConfig(HubSeedDescriptor[] seedList) {
        this(seedList, seedList);
    }

    HubSeedConfig(HubSeedDescriptor[] seedList, HubSeedDescriptor[] selected) {
        setAll(seedList);
        setSelected(selected);
    }

    HubSeedConfig(List<HubSeedDescriptor> seedList) {
        HubSeedDescriptor[] seeds = listToArray(seedList);
        setAll(seeds);
        setSelected(seeds);
    }

    /**
     * The full list comes from the map's keys, in the map's iteration order, while only the
     * filtered seeds start out selected. Seeds left out of seedMap can't be looked up by
     * getTransformSeed.
     */
    HubSeedConfig(Map<HubSeedDescriptor, TransformSeed> seedMap, List<HubSeedDescriptor> filteredSeeds, TransformServerInfo[] servers, TransformDescriptor[] transforms) {
        _seedMap = seedMap;
        _servers = servers;
        _transforms = transforms;
        setAll(seedMap.keySet().toArray(new HubSeedDescriptor[seedMap.size()]));
        setSelected(listToArray(filteredSeeds));
    }

    /**
     * Returns null when the config was built without a map, or when the seed has no entry in it.
     */
    public TransformSeed getTransformSeed(HubSeedDescriptor hubSeed) {
        if (_seedMap != null) {
            return _seedMap.get(hubSeed);
        }
        return null;
    }

    public TransformServerInfo[] getServers() {
        return _servers;
    }

    public TransformDescriptor[] getTransforms() {
        return _transforms;
    }

    @Override
    public Node getConfigNode(boolean showExistInfo) {
        // Installed-state info is made only when asked for; otherwise the nodes get null.
        HubSeedInstalledInfo existInfo = showExistInfo ? new HubSeedInstalledInfo() : null;
        return new HubSeedConfigNode(this, existInfo);
    }

    @Override
    public int getPriority() {
        return 9;
    }

    @Override
    protected HubSeedDescriptor nodeToType(Node node) {
        // Yields null when the node's lookup holds no HubSeedDescriptor.
        return node.getLookup().lookup(HubSeedDescriptor.class);
    }

    @Override
    protected HubSeedDescriptor[] listToArray(List<HubSeedDescriptor> l) {
        return l.toArray(new HubSeedDescriptor[l.size()]);
    }
    
}
