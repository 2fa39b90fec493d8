/*
 * Exports entity types: builds a selection config from the registry and writes the chosen
 * categories and entities to an archive. getCurrentConfig returns null when the registry has no
 * categories. saveConfig writes every selected category entry before any entity entry, and returns
 * the number of entities written.
 */
package com.dalnono.elnero.entity.manager.imex;

import com.dalnono.elnero.archive.mtz.EntityCategoryEntry;
import com.dalnono.elnero.archive.mtz.ElneroArchiveWriter;
import com.dalnono.elnero.archive.mtz.ElneroEntityEntry;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.importexport.Config;
import com.dalnono.elnero.importexport.ConfigExporter;
import com.dalnono.elnero.util.FileUtilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class EntityExporter extends ConfigExporter {
    @Override
    public Config getCurrentConfig() {
        String[] categories = EntityRegistry.getDefault().allCategories();
        // Only visible specs are offered for export.
        Collection<ElneroEntitySpec> entitySpecs = EntityRegistry.getDefault().getAllVisible();
        
        if(categories.length > 0)
            return new EntityConfig(categories, entitySpecs);
        else
            return null;
    }

    @Override
    public int saveConfig(ElneroArchiveWriter writer, Config config) throws IOException {
        EntityConfig entityConfig = (EntityConfig) config;
        
        List<String> selectedCategories = entityConfig.getSelectedCategories();
        List<String> fileNames = new ArrayList<String>(selectedCategories.size());
        for (String category : selectedCategories) {
            // Passes the names already issued so that each category gets its own file name, even
            // when category names match after being made into legal file names.
            String fileName = FileUtilities.createUniqueLegalFilename(fileNames, category);
            fileNames.add(fileName);
            EntityCategoryEntry catEntry = new EntityCategoryEntry(category, fileName);
            writer.write(catEntry);
        }
        
        // Entities are taken from selected categories only, as EntityConfig.getSelectedEntities
        // does.
        List<ElneroEntitySpec> selectedEntities = entityConfig.getSelectedEntities();
        for (ElneroEntitySpec spec : selectedEntities) {
            ElneroEntityEntry entry = new ElneroEntityEntry(spec);
            writer.write(entry);
        }
        
        // The count covers entities only, not category entries.
        return selectedEntities.size();
    }
}
