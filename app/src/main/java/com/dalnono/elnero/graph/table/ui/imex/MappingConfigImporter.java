/*
 * Turns mappings into a MappingConfig, taking them either from an archive or from the registry
 * under an earlier configuration root, and later registers only the checked ones through
 * MappingImporter. Check flags start cleared for names that are already registered.
 */
package com.dalnono.elnero.graph.table.ui.imex;

import com.dalnono.elnero.archive.mtz.ElneroArchiveReader;
import com.dalnono.elnero.graph.table.MappingRegistry;
import com.dalnono.elnero.graph.table.TabularGraph;
import com.dalnono.elnero.graph.table.ui.DefaultMappingRegistry;
import com.dalnono.elnero.importexport.Config;
import com.dalnono.elnero.importexport.ConfigImporter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.openide.filesystems.FileObject;

public class MappingConfigImporter extends ConfigImporter {

    @Override
    public Config loadConfig(ElneroArchiveReader reader) throws IOException {
        MappingImporter importer = new MappingImporter();
        List<TabularGraph> mappings = importer.read(reader);
        return createConfig(mappings);
    }

    @Override
    public Config loadPreviousConfig(FileObject root) throws IOException {
        MappingRegistry registry = new DefaultMappingRegistry(root);
        List<TabularGraph> mappings = new ArrayList<TabularGraph>(registry.getAll());
        return createConfig(mappings);
    }

    private Config createConfig(List<TabularGraph> mappings) {
        // An empty source yields null rather than an empty config.
        if(mappings.isEmpty()){
            return null;
        }
        
        List<SelectableMapping> selectables = Util.createSelectables(mappings);
        MappingExistInfo existInfo = new MappingExistInfo();
        for (SelectableMapping selectable : selectables) {
            // This overrides the default check set by Util: a mapping starts checked only if its
            // name is absent from the default registry. Example: the registry holds A and the
            // source holds A and B, so A starts unchecked and B starts checked.
            selectable.setSelected(!existInfo.exist(selectable.getMapping()));
        }
        return new MappingConfig(selectables);
    }

    @Override
    public int applyConfig(Config config) {
        MappingImporter importer = new MappingImporter();
        MappingConfig mappingConfig = (MappingConfig) config;
        // The checked mappings go into a set before applying, and the return value is whatever
        // MappingImporter.apply counts for that set.
        Set<TabularGraph> mappings = new HashSet<TabularGraph>();
        for (SelectableMapping selectableMapping : mappingConfig.getSelectedMappings()) {
            mappings.add(selectableMapping.getMapping());
        }
        return importer.apply(mappings);
    }
    
    
}
