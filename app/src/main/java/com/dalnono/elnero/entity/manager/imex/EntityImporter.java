/*
 * Imports entity types, either from an archive or from an older config folder, into a selection
 * config, and then registers the selected specs. Both load paths go through createConfig. It
 * preselects only the specs not already in the registry and returns null when there is nothing to
 * show. applyConfig puts each selected spec into the default registry under its own default
 * category.
 */
package com.dalnono.elnero.entity.manager.imex;

import com.dalnono.elnero.archive.mtz.ElneroArchiveReader;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.entity.registry.DefaultEntityRegistry;
import com.dalnono.elnero.importexport.Config;
import com.dalnono.elnero.importexport.ConfigImporter;
import com.dalnono.entity.serializer.ElneroEntityEntryFactory;
import com.dalnono.entity.serializer.EntityCategoryEntryFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.openide.filesystems.FileObject;

public class EntityImporter extends ConfigImporter{    
    @Override
    public Config loadConfig(ElneroArchiveReader reader) throws IOException {
        return createConfig(reader.readAll(new EntityCategoryEntryFactory(), "Graph1"),
                reader.readAll(new ElneroEntityEntryFactory(), "Graph1"));
    }

    /**
     * Reads the entity types kept in an older version's config folder.
     */
    @Override
    public Config loadPreviousConfig(FileObject configRoot) throws IOException {
        DefaultEntityRegistry registry = new DefaultEntityRegistry(configRoot);
        return createConfig(Arrays.asList(registry.allCategories()), new ArrayList<>(registry.getAll()));
    }

    /**
     * Category names are gathered from the category entries and from each spec's default category
     * into a set, so duplicates merge and the category order is not fixed.
     */
    private Config createConfig(List<String> entityCategoryFiles, List<ElneroEntitySpec> entityFiles) {
        String undefined = "Miscellaneous";
        EntityExistInfo existInfo = new EntityExistInfo();

        ArrayList<SelectableCategory> categories = new ArrayList<SelectableCategory>();
        
        Set<String> allCategories = new HashSet<String>(entityCategoryFiles);
        for (ElneroEntitySpec spec : entityFiles) {
           // May add null when a spec has no default category; such specs are grouped under
           // "Miscellaneous".
           allCategories.add(spec.getDefaultCategory());
        }
        
        for (String cat : allCategories) {
            List<SelectableEntitySpec> selectables = new ArrayList<SelectableEntitySpec>();
            boolean selected = false;
            for (ElneroEntitySpec spec : entityFiles) {
                if( (cat != null && cat.equals(spec.getDefaultCategory())) || (cat == null && spec.getDefaultCategory() == null)) {
                    // Specs already in the registry start unselected. For example, a category with
                    // two specs, one of them registered, has one selected spec and the category
                    // itself is selected.
                    boolean select = !existInfo.exist(spec);
                    selectables.add(new SelectableEntitySpec(spec, select));
                    selected |= select;
                }
            }
            // A category with no specs is selected; a category whose specs are all already
            // registered is not.
            boolean selectCat = selectables.isEmpty() ? true : selected;
            categories.add(new SelectableCategory(selectables, cat != null ? cat : undefined, selectCat));
        }
        
        if(categories.size() > 0)
            return new EntityConfig(categories);
        else
            return null;
    }

    @Override
    public int applyConfig(Config config) {
        EntityConfig entityConfig = (EntityConfig) config;
        EntityRegistry registry = EntityRegistry.getDefault();
        
        List<ElneroEntitySpec> selectedEntities = entityConfig.getSelectedEntities();
        for (ElneroEntitySpec elneroEntitySpec : selectedEntities) {
            
            // The spec's own default category is used rather than the shown name, so specs grouped
            // under "Miscellaneous" keep a null category here.
            registry.put(elneroEntitySpec, elneroEntitySpec.getDefaultCategory());
        }
        
        return selectedEntities.size();
    }
}
