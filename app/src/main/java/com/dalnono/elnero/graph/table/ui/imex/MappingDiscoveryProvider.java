/*
 * Reads tabular mappings from an archive as discovery items, narrows them to those that are new or
 * differ from the registered ones, and registers them marked read-only. MtzMappings carries the
 * mapping list together with the discovery context and reports its size and its set of mapping
 * names.
 */
package com.dalnono.elnero.graph.table.ui.imex;

import com.dalnono.elnero.archive.mtz.ElneroArchiveReader;
import com.dalnono.elnero.archive.mtz.discover.MtzDiscoveryProvider;
import com.dalnono.elnero.discovery.DiscoveryContext;
import com.dalnono.elnero.discovery.DiscoveryItems;
import com.dalnono.elnero.discovery.DiscoveryProvider;
import com.dalnono.elnero.graph.table.MappingRegistry;
import com.dalnono.elnero.graph.table.TabularGraph;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MappingDiscoveryProvider extends MtzDiscoveryProvider<MappingDiscoveryProvider.MtzMappings> 
    implements DiscoveryProvider<MappingDiscoveryProvider.MtzMappings> {
    @Override
    public MtzMappings read(DiscoveryContext ctx, ElneroArchiveReader reader) throws IOException {
        MappingImporter importer = new MappingImporter();
        return new MtzMappings(importer.read(reader), ctx);
    }

    @Override
    public void apply(MtzMappings items) {
        for (TabularGraph mapping : items.getMappings()) {
            // Every discovered mapping is marked read-only before MappingImporter puts it into the
            // registry, where it replaces any mapping registered under the same name.
            mapping.setReadOnly(true);
        }
        
        MappingImporter importer = new MappingImporter();
        importer.apply(items.getMappings());
    }

    @Override
    public MtzMappings getNewAndMerged(MtzMappings items) {
        List<TabularGraph> mappings = items.getMappings();
        List<TabularGraph> newMappings = new ArrayList<TabularGraph>();
        MappingRegistry registry = MappingRegistry.getDefault();
        for (TabularGraph newMapping : mappings) {
            // The lookup is by name only. A mapping is kept if no registered mapping has its name,
            // or if the registered one is not a copy of it. Example: the registry has an X
            // matching the incoming X and a different Y, so incoming X, Y and Z yield Y and Z.
            TabularGraph oldMapping = registry.get(newMapping.getName());
            if(oldMapping == null || !oldMapping.isCopyOf(newMapping)){
                newMappings.add(newMapping);
            }
        }
        // The filtered result keeps the original discovery context.
        return new MtzMappings(newMappings, items.getContext());        
    }

    /**
     * This is a non-static inner class, so its constructor can pass the enclosing provider to
     * DiscoveryItems; the private constructor means only this provider creates instances.
     */
    public class MtzMappings extends DiscoveryItems{
        private final List<TabularGraph> _mappings;

        private MtzMappings(List<TabularGraph> mappings, DiscoveryContext context) {
            super(MappingDiscoveryProvider.this, context);
            _mappings = mappings;
        }

        @Override
        public String getDescription() {
            return "Tabular Import Mappings";
        }

        public List<TabularGraph> getMappings() {
            return _mappings;
        }

        @Override
        public int size() {
            return _mappings.size();
        }

        @Override
        public Set<String> getItemNames() {
            Set<String> names = new HashSet<String>();
            // The name set drops duplicate names, so it can hold fewer entries than size()
            // reports.
            if(null != _mappings){
                for (TabularGraph graph : _mappings) {
                    names.add(graph.getName());
                }
            }
            return names;
        }
        
    }
}
