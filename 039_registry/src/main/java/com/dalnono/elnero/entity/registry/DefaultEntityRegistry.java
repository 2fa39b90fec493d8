/*
 * Implements the entity registry by passing lookups, listing and storage to a FileSystemRegistry
 * that keeps each spec as an "entity" file in a category subfolder of one config folder. Each
 * change to the store fires the matching added, updated or removed event. All constructors chain
 * to the two-argument one, with the config root from FileUtil.getConfigRoot() and the folder
 * "Elnero/Entities" as defaults.
 */
package com.dalnono.elnero.entity.registry;

import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;

import java.util.Collection;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;

public class DefaultEntityRegistry extends EntityRegistry {
    private static final String ELNERO_ENTITIES_FOLDER = "Elnero/Entities";
    /**
     * Category used when put receives a null category, including a spec whose own default category
     * is null.
     */
    private static final String DEFAULT_FOLDER = "Miscellaneous";
    private FileSystemRegistry<ElneroEntitySpec> _delegate;
    
    public DefaultEntityRegistry() {
        this(ELNERO_ENTITIES_FOLDER);
    }

    public DefaultEntityRegistry(FileObject configRoot) {
        this(configRoot, ELNERO_ENTITIES_FOLDER);
    }

    public DefaultEntityRegistry(String folderName) {
        this(FileUtil.getConfigRoot(), folderName);
    }
    
    public DefaultEntityRegistry(FileObject configRoot, String folderName) {
        _delegate = new FileSystemRegistry<ElneroEntitySpec>(configRoot, folderName, "entity");
    }
    
    @Override
    public ElneroEntitySpec get(String typeName) {
        return _delegate.get(typeName);
    }

    @Override
    public Collection<ElneroEntitySpec> getAll() {
        return _delegate.getAll();
    }

    @Override
    public void put(ElneroEntitySpec spec) {
        put(spec, spec.getDefaultCategory());
    }

    @Override
    public void put(ElneroEntitySpec spec, String category) {
        if(category == null)
            category = DEFAULT_FOLDER;
        // A type name already stored is rewritten through update, which ignores the category, so
        // putting an existing spec under a new category does not move its file.
        if(_delegate.contains(spec.getTypeName())){
            _delegate.update(spec);
            fireTypeUpdated(spec);
        }
        else{
            _delegate.add(spec, category);
            fireTypeAdded(spec);
        }        
    }

    @Override
    public void remove(String typeName) {
        // The spec is fetched first so the removal event can carry it; an unknown name removes
        // nothing and fires no event.
        ElneroEntitySpec spec = get(typeName);
        if(spec != null){
            _delegate.remove(typeName);
            fireTypeRemoved(spec);
        }
    }

    @Override
    public boolean contains(String typeName) {
        return _delegate.contains(typeName);
    }

    /**
     * Names of the immediate subfolders of the registry folder, read from disk on each call rather
     * than from the cache.
     */
    public String[] allCategories() {
        return _delegate.getFolders();
    }
}
