/*
 * Offers every mapping in the default registry for export and writes each checked one to the
 * archive writer as a MappingEntry. Each entry gets a file name derived from its mapping name.
 */
package com.dalnono.elnero.graph.table.ui.imex;

import com.dalnono.elnero.archive.mtz.ElneroArchiveWriter;
import com.dalnono.elnero.graph.table.MappingRegistry;
import com.dalnono.elnero.graph.table.TabularGraph;
import com.dalnono.elnero.importexport.Config;
import com.dalnono.elnero.importexport.ConfigExporter;
import com.dalnono.elnero.util.FileUtilities;
import com.dalnono.elnero.util.StringUtilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MappingExporter extends ConfigExporter {

    @Override
    public Config getCurrentConfig() {
        MappingRegistry registry = MappingRegistry.getDefault();
        Collection<TabularGraph> mappings = registry.getAll();
        if(!mappings.isEmpty()){
            return new MappingConfig(Util.createSelectables(mappings));
        }
        // With no registered mappings there is nothing to offer, so null is returned.
        return null;
    }

    @Override
    public int saveConfig(ElneroArchiveWriter writer, Config config) throws IOException {
        MappingConfig mappingConfig = (MappingConfig) config;
        List<String> names = new ArrayList<String>();
        for (SelectableMapping mapping : mappingConfig.getSelectedMappings()) {
            if(mapping.isSelected()){
                TabularGraph tabularGraph = mapping.getMapping();

                // The names list is shared across the whole save, and each written entry adds
                // exactly one name, so the returned size equals the number of entries written.
                String fileName = getFileName(tabularGraph, names);

                MappingEntry entry = new MappingEntry(new MappingWrapper(fileName, tabularGraph));
                writer.write(entry);
            }
        }
        return names.size();
    }
    
    private String getFileName(TabularGraph mapping, List<String> names){
        String name = mapping.getName();
        // The mapping name first goes through replaceIllegalChars. createUniqueString is then
        // given the names already used in this save, so two mappings with the same cleaned name
        // can get distinct file names.
        String fileName = FileUtilities.replaceIllegalChars(name);
        fileName = StringUtilities.createUniqueString(names, fileName);
        names.add(fileName);
        return fileName;
    }
}
