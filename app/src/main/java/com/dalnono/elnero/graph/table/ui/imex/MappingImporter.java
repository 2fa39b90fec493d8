/*
 * Reads every mapping entry out of an archive through MappingEntryFactory, and puts given mappings
 * into the default registry, one per name.
 */
package com.dalnono.elnero.graph.table.ui.imex;

import com.dalnono.elnero.archive.mtz.ElneroArchiveReader;
import com.dalnono.elnero.graph.table.MappingRegistry;
import com.dalnono.elnero.graph.table.TabularGraph;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class MappingImporter {
    
    public List<TabularGraph> read(ElneroArchiveReader reader) throws IOException{
        List<MappingWrapper> wrappers = reader.readAll(new MappingEntryFactory(), "Graph1");
        if(wrappers.isEmpty()){
            // An archive with no mapping entries yields an empty, immutable list.
            return Collections.emptyList();
        }
        return getMappings(wrappers);
    }

    public int apply(Collection<TabularGraph> mappings) {
        MappingRegistry repo = MappingRegistry.getDefault();
        int count = 0;
        for (TabularGraph mapping : mappings) {
            String name = mapping.getName();
            
            TabularGraph tabularGraph = repo.get(name);
            if(tabularGraph != null){
                // Any mapping already registered under the same name is removed first, so the
                // incoming mapping replaces it rather than sitting beside it.
                repo.remove(name);
            }
            
            repo.put(mapping);
            // Every input is counted, whether it was new or replaced one. If two inputs share a
            // name, both are counted and the later one stays registered.
            count++;
        }
        return count;
    }
    
    private List<TabularGraph> getMappings(List<MappingWrapper> wrappers){
        List<TabularGraph> mappings = new ArrayList<TabularGraph>();
        for (MappingWrapper wrapper : wrappers) {
            TabularGraph mapping = wrapper.getMapping();
            
            mappings.add(mapping);
        }

        return mappings;
    }
}
