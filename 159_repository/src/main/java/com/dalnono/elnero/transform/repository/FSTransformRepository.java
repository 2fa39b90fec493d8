/*
 * Keeps one repository of transform definitions backed by a single folder, caching them in a map
 * keyed by definition name that is filled lazily from the folder's files on first access. put
 * serializes a descriptor to "<name>.transform", builds a new definition from suitable settings
 * and swaps it into the cache, while updateSettings and saveSettings write
 * "<name>.transformsettings". remove deletes both files and drops the cache entry. Every read or
 * change of the cache runs under the shared TransformRepositoriesLock.LOCK, and the
 * removed/added/changed events are fired only after that lock is released.
 */
package com.dalnono.elnero.transform.repository;

import com.dalnono.elnero.transform.descriptor.Popup;
import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.descriptor.TransformDescriptor;
import com.dalnono.elnero.transform.descriptor.TransformFilter;
import com.dalnono.elnero.transform.descriptor.TransformRepositoriesLock;
import com.dalnono.elnero.transform.descriptor.TransformRepository;
import com.dalnono.elnero.transform.descriptor.TransformSettings;
import com.dalnono.elnero.transform.repository.serializer.TransformDescriptorSerializer;
import com.dalnono.elnero.transform.repository.serializer.TransformSettingsSerializer;
import com.dalnono.elnero.typing.DisplayDescriptor;

import java.io.File;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.filesystems.ExposedFileSystem;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectNotFoundException;
import org.openide.util.Exceptions;

public class FSTransformRepository extends TransformRepository{
    private static final Logger LOG = Logger.getLogger(FSTransformRepository.class.getName());
    private final String _name;
    private final FileObject _folder;
    /**
     * Null until transforms() first fills it; nothing in this class resets it, so it is only
     * updated through put and remove afterwards.
     */
    private Map<String, TransformDefinition> _transforms;
    
    private static final String TRANSFORM_EXT = "transform";
    private static final String SETTINGS_EXT = "transformsettings";
    
    public FSTransformRepository(String name, FileObject folder){
        _folder = folder;
        _name = name;
    }
    
    /**
     * Scans the folder once, skipping subfolders and files that yield no definition; if two files
     * yield the same name, the one met later in getChildren order replaces the earlier. The live
     * map is returned, so put and remove change the cache through it.
     */
    private Map<String, TransformDefinition> transforms(){
        synchronized (TransformRepositoriesLock.LOCK) {
            if(_transforms == null){
                _transforms = new HashMap<>();
                for(FileObject fo : _folder.getChildren()){
                    if(!fo.isFolder()){
                        TransformDefinition td = get(fo);
                        if(td != null){
                            _transforms.put(td.getName(), td);
                        }
                    }
                }
            }
            return _transforms;
        }
    }
    
    @Override
    public Set<TransformDefinition> getAll() {
        // Copies the values into a fresh set, so the caller gets a read-only snapshot that later
        // puts or removes do not alter.
        return Collections.unmodifiableSet(new HashSet<>(transforms().values()));
    }

    public TransformDefinition get(String uniqueName){
        synchronized (TransformRepositoriesLock.LOCK) {
            return transforms().get(uniqueName);
        }
    }
    
    /**
     * Resolves a file through its DataObject lookup and tags the result with this repository's
     * name, then marks it clean so a freshly loaded definition does not count as dirty. It returns
     * null for a null file, a missing cookie, or a DataObjectNotFoundException (whose stack trace
     * is printed).
     */
    private TransformDefinition get(FileObject fo) {
        synchronized (TransformRepositoriesLock.LOCK) {
            if (fo != null) {
                try {
                    DataObject obj = DataObject.find(fo);
                    if (obj == null) {
                        return null;
                    }
                    TransformDefinitionCookie cookie = obj.getLookup().lookup(TransformDefinitionCookie.class);
                    if (cookie == null) {
                        return null;
                    }

                    TransformDefinition td = cookie.getTransformDefinition();
                    td.setRepositoryName(_name);
                    td.markClean();
                    return td;
                } catch (DataObjectNotFoundException ex) {
                    Exceptions.printStackTrace(ex);
                }
            }
            return null;
        }
    }

    public Set<TransformDefinition> find(TransformFilter filter) {
        synchronized (TransformRepositoriesLock.LOCK) {
            Set<TransformDefinition> set = new HashSet<>();
            find(filter, set);
            return set;
        }
    }
    
    /**
     * Package-private so the registry can collect matches from several repositories into one
     * caller-owned set; equal definitions collapse according to the set's equality.
     */
    void find(TransformFilter filter, Set<TransformDefinition> set){
        synchronized (TransformRepositoriesLock.LOCK) {
            for(Map.Entry<String, TransformDefinition> entry : transforms().entrySet()){
                TransformDefinition def = entry.getValue();
                if(filter.matches(def)){
                    set.add(def);
                }
            }
        }
    }

    public void put(TransformDescriptor descriptor) {
        try {
            TransformDefinition oldDef = null;
            TransformDefinition definition;
            synchronized (TransformRepositoriesLock.LOCK) {
                oldDef = get(descriptor.getName());
                // When isCopy reports the descriptor matches the stored definition, no file is
                // written and only the stored definition's clean flag is reset.
                if(descriptor.isCopy(oldDef)){
                    oldDef.markClean();
                    return;
                }
                
                
                // Looked up before writing, so for a brand-new transform this is null, and
                // get(transformFile) below then returns null, which leads to empty
                // ListMapTransformSettings.
                FileObject transformFile = _folder.getFileObject(descriptor.getName(), TRANSFORM_EXT);
                final boolean mayLog = LOG.isLoggable(Level.FINE);
                
                if (mayLog && transformFile == null) {
                    LOG.log(Level.FINE, "FileObject transformFile is null: {0}", descriptor.getName());
                }

                final File folder = FileUtil.toFile(_folder);
                if (mayLog) {
                    if (folder == null) {
                        LOG.log(Level.FINE, "FileUtil.toFile(_folder) is null: {0}", descriptor.getName());
                    } else if (!folder.exists()) {
                        LOG.log(Level.FINE, "FileUtil.toFile(_folder) does not exist: {0}", descriptor.getName());
                    }
                }

                // The target is built from the folder's java.io.File and written through
                // ExposedFileSystem; try-with-resources closes the stream before any settings are
                // read back.
                final File file = new File(folder, descriptor.getName() + "." + TRANSFORM_EXT);
                if (mayLog && !file.exists()) {
                    LOG.log(Level.FINE, "new File(folder, descriptor.getName() + \".\" + TRANSFORM_EXT) does not exist: {0}", file.getAbsolutePath());
                }

                ExposedFileSystem fileSystem = ExposedFileSystem.getInstance();
                try (OutputStream os = fileSystem.getOutputStream(file)) {
                    TransformDescriptorSerializer serializer = new TransformDescriptorSerializer();
                    serializer.write(descriptor, os);
                }

                TransformSettings settings;
                // A new transform that is already a TransformDefinition keeps its own settings;
                // otherwise the settings are re-read from the stored file, and empty settings are
                // used when nothing can be read.
                if (oldDef == null && descriptor instanceof TransformDefinition) {
                    settings = (TransformDefinition) descriptor;
                } else {
                    settings = get(transformFile);
                }
                if (settings == null) {
                    settings = new ListMapTransformSettings();
                }

                // Only new transforms take their popup values from each property's isPopup flag;
                // replacing an existing transform keeps whatever popup choices the settings
                // already hold.
                boolean transferPopup = oldDef == null;
                if (transferPopup) {
                    // if transform was not existing, reset popup properties
                    for (DisplayDescriptor property : descriptor.getProperties()) {
                        settings.setPopup(property, property.isPopup() ? Popup.Yes : Popup.No);
                    }
                }
                definition = new TransformDefinition(descriptor, settings);
                if (oldDef != null) {
                    //need to remove the old one from transforms
                    transforms().remove(oldDef.getName());
                }
                definition.setRepositoryName(_name);
                definition.markClean();
                transforms().put(definition.getName(), definition);

                // Settings are written at once only for new transforms, so their popup defaults
                // exist on disk; for a replaced transform the settings file is left untouched
                // here.
                if (transferPopup) {
                    saveSettings(definition);
                }
            }
            // Events go out after the lock is released, with removed before added so listeners see
            // a replacement as a pair. Any exception from the write or the listeners is caught and
            // printed, so put never throws.
            if(oldDef != null){
                fireItemRemoved(oldDef);
            }
            fireItemAdded(definition);
        } catch (Exception ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    public void updateSettings(final TransformDefinition definition) {
        boolean fireChanged = false;
        synchronized (TransformRepositoriesLock.LOCK) {
            // Saves only a dirty definition whose name is still present in this repository; the
            // changed event and the clean mark follow only a successful write.
            if (definition.isDirty() && get(definition.getName()) != null) {
                fireChanged = saveSettings(definition);
            }
        }
        if (fireChanged) {
            definition.markClean();
            fireItemChanged(definition);
        }
    }
    
    /**
     * Returns true only when the settings file was opened and written without an exception;
     * failures are printed, not thrown.
     */
    private boolean saveSettings(TransformDefinition definition) {
        boolean fireChanged = false;
        try {
            final File folder = FileUtil.toFile(_folder);
            File file = new File(folder, definition.getName() + "." + SETTINGS_EXT);
            ExposedFileSystem fileSystem = ExposedFileSystem.getInstance();
            try (OutputStream os = fileSystem.getOutputStream(file)) {
                TransformSettingsSerializer serializer = new TransformSettingsSerializer();
                serializer.write(definition, os, false);
            }
            fireChanged = true;
        } catch (Exception ex) {
            Exceptions.printStackTrace(ex);
        }
        return fireChanged;
    }

    @Override
    public boolean remove(String uniqueName) {
        boolean found = false;
        
        TransformDefinition definition;
        
        synchronized (TransformRepositoriesLock.LOCK) {
            File folder = FileUtil.toFile(_folder);
            File transformFile = new File(folder, uniqueName + "." + TRANSFORM_EXT);
            File settingsFile = new File(folder, uniqueName + "." + SETTINGS_EXT);
            try {
                // The result reflects only the deletion of the transform file; the settings file's
                // deletion result is ignored.
                found = transformFile.delete();
            } catch (Exception ex) {
                Exceptions.printStackTrace(ex);
            }
            try {
                settingsFile.delete();
            } catch (Exception ex) {
                Exceptions.printStackTrace(ex);
            }
            
            // The cache lookup runs after deletion, so if the cache was never loaded, transforms()
            // scans a folder that no longer holds the file and no removed event is fired.
            definition = get(uniqueName);
            if(definition != null){
                transforms().remove(uniqueName);
            }
        }
        if(definition != null){
            fireItemRemoved(definition);
        }
        return found;
    }

    
}
