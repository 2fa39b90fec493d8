/*
 * Keeps entity specs as files in a config folder tree, with one subfolder per category, through a
 * FileSystemRegistry delegate that indexes them by lower-cased type name. put takes the delegate's
 * lock to decide between adding and updating, then fires the matching event after releasing it.
 * remove fires an event only when a spec was actually found. Specs whose type name starts with a
 * fixed affiliation prefix are never stored.
 */
package com.dalnono.elnero.entity.registry;

import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;

import java.util.Collection;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;

public class DefaultEntityRegistry extends EntityRegistry
{
    /**
     * Folder under the config root; each of its immediate subfolders is one category.
     */
    private static final String ELNERO_ENTITIES_FOLDER = "Elnero/Entities";
    private static final String DEFAULT_FOLDER = "Miscellaneous";
    private FileSystemRegistry<ElneroEntitySpec> _delegate;
    
    public DefaultEntityRegistry()
    {
        this(ELNERO_ENTITIES_FOLDER);
    }
    
    public DefaultEntityRegistry(FileObject configRoot)
    {
        this(configRoot, ELNERO_ENTITIES_FOLDER);
    }
    
    public DefaultEntityRegistry(String folder)
    {
        this(FileUtil.getConfigRoot(), folder);
    }
    
    /**
     * The folder path is resolved against configRoot (FileUtil.getConfigRoot() when none is
     * given), and the files use the extension "entity".
     */
    public DefaultEntityRegistry(FileObject configRoot, String folder)
    {
        _delegate = new FileSystemRegistry<>(configRoot, folder, "entity");
    }

    public void reloadEntities() {
        _delegate.reloadEntities();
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
        // The prefix check ignores case, and such specs are dropped silently with no event.
        // FileSystemRegistry also deletes matching files when it loads.
        if(spec.getTypeName() != null && spec.getTypeName().toLowerCase().startsWith("elnero.affiliation.myspace_"))
        {
            return;
        }
        
        // The category is used only on the add path. An update takes its folder from
        // spec.getDefaultCategory() inside the delegate.
        if(category == null){
            category = DEFAULT_FOLDER;
        }
        boolean found = true;
        // The contains check and the write share one lock, so two concurrent puts of a new name
        // cannot both take the add path. Events fire outside the lock, so listeners never run
        // while holding it.
        synchronized(_delegate.getLock())
        {
            if(_delegate.contains(spec.getTypeName()))
            {
                _delegate.update(spec);
            }
            else
            {
                found = false;
                _delegate.add(spec, category);
            }
        }
        if(found)
        {
            fireTypeUpdated(spec);
        }
        else
        {
            fireTypeAdded(spec);
        }
    }

    @Override
    public void remove(String typeName) {
        ElneroEntitySpec spec;
        // The lookup and the delete happen under one lock, so the spec passed to fireTypeRemoved
        // is the one that was deleted.
        synchronized(_delegate.getLock())
        {
            spec = get(typeName);
            if(spec != null)
            {
                _delegate.remove(typeName);
            }
        }
        if(spec != null)
        {
            fireTypeRemoved(spec);
        }
    }

    @Override
    public boolean contains(String typeName) {
        return _delegate.contains(typeName);
    }
    
     /**
      * Lists the subfolders on disk, including the recently-used folder that loading skips.
      */
     public String[] allCategories(){
        return _delegate.getFolders();
    }
}
