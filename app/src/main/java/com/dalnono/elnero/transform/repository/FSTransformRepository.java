/*
 * Stores the transform definitions of one named repository as files in a single folder: each
 * transform has a descriptor file and a settings file, both using the transform name as base name.
 * A name-to-definition map is built on first use from every plain file whose DataObject offers a
 * TransformDefinitionCookie. put writes the descriptor, pairs it with settings in a new definition
 * and replaces the cached one. updateSettings and remove keep the files and the map in step.
 * Events are fired after TransformRepositoriesLock.LOCK is released.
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

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.openide.filesystems.FileAlreadyLockedException;
import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectNotFoundException;
import org.openide.util.Exceptions;

public class FSTransformRepository extends TransformRepository {
    private final String _name;
    private final FileObject _folder;
    /**
     * Stays null until transforms() first runs; keyed by definition name.
     */
    private Map<String, TransformDefinition> _transforms;
    
    /**
     * For a transform named "abc" the files are abc.transform and abc.transformsettings in the
     * folder.
     */
    private static final String TRANSFORM_EXT = "transform";
    private static final String SETTINGS_EXT = "transformsettings";
    
    public FSTransformRepository(String name, FileObject folder){
        _folder = folder;
        _name = name;
    }
    
    /**
     * Subfolders and files whose DataObject has no TransformDefinitionCookie are skipped. If two
     * files give the same definition name, the later one in child order replaces the earlier one.
     */
    private Map<String, TransformDefinition> transforms(){
        synchronized(TransformRepositoriesLock.LOCK) {
            if(_transforms == null){
                _transforms = new HashMap<>();
                
                FileObject[] fobs = _folder.getChildren();
                for(FileObject fo : fobs){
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
    public Set<TransformDefinition> getAll(){
        // Copies the values into a new set and wraps the copy as unmodifiable, so callers can
        // iterate it while the repository keeps changing.
        return Collections.unmodifiableSet(new HashSet<>(transforms().values()));
    }
    
    public TransformDefinition get(String uniqueName){
        synchronized (TransformRepositoriesLock.LOCK) {
            return transforms().get(uniqueName);
        }
    }
    
    /**
     * Each definition found this way gets this repository's name and is marked clean. A
     * DataObjectNotFoundException is printed, and the method then returns null.
     */
    private TransformDefinition get(FileObject fo){synchronized (TransformRepositoriesLock.LOCK) {
        TransformDefinition td = null;
        if(fo != null){
            try {
                DataObject obj = DataObject.find(fo);
                if(obj != null){
                    TransformDefinitionCookie cookie = obj.getLookup().lookup(TransformDefinitionCookie.class);
                    if(cookie != null){
                        td = cookie.getTransformDefinition();
                        td.setRepositoryName(_name);
                        td.markClean();
                    }
                }
            } catch (DataObjectNotFoundException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        return td;
    }}
    
    public Set<TransformDefinition> find(TransformFilter filter){
        synchronized(TransformRepositoriesLock.LOCK) {
            Set<TransformDefinition> result = new HashSet<>();
            find(filter, result);
            return result;
        }
    }
    
    /**
     * Adds matches to a set owned by the caller, so the registry can merge several repositories
     * into one result set.
     */
    void find(TransformFilter filter, Set<TransformDefinition> result){
        synchronized(TransformRepositoriesLock.LOCK) {
            for (Map.Entry<String, TransformDefinition> entry : transforms().entrySet()) {
                TransformDefinition transform = entry.getValue();
                if (filter.matches(transform)) {
                    result.add(transform);
                }
            }
        }
    }
    
    /**
     * When the descriptor is a copy of the cached definition, only that definition is marked
     * clean: nothing is written and no event is fired. Otherwise the descriptor file is
     * overwritten or created, the new definition replaces the cached one, and events follow
     * outside the lock.
     */
    public void put(TransformDescriptor descriptor) {
        TransformDefinition existing = null;
        try {
            TransformDefinition foRet = null;
            synchronized(TransformRepositoriesLock.LOCK) {
                existing = get(descriptor.getName());
                if(descriptor.isCopy(existing)){
                    //descriptor has not changed
                    existing.markClean();
                    return;
                }
                
                OutputStream os = null;
                FileObject fo = _folder.getFileObject(descriptor.getName(), TRANSFORM_EXT);
                try {
                    if(fo == null)
                        fo = _folder.createData(descriptor.getName(), TRANSFORM_EXT);
                    
                    os = new BufferedOutputStream(fo.getOutputStream());
                    TransformDescriptorSerializer serializer = new TransformDescriptorSerializer();
                    serializer.write(descriptor, os);
                } finally {
                    try {
                        if(os != null)
                            os.close();
                    } catch (IOException ex) {
                        Exceptions.printStackTrace(ex);
                    }
                }
                
                // On an update, or when the descriptor is not itself a TransformDefinition, the
                // settings are read back from the file just written. Only a brand-new
                // TransformDefinition serves as its own settings. An empty
                // ListMapTransformSettings is used when neither source gives any settings.
                TransformSettings settings;
                if(existing != null || !(descriptor instanceof TransformDefinition))
                    settings = get(fo);
                else
                    settings = (TransformDefinition) descriptor;
                
                if(settings == null){
                    settings = new ListMapTransformSettings();
                }
                
                //popup flags of the descriptor's properties are only transferred for new transforms
                boolean transferPopup = (existing == null);
                if(transferPopup){
                    for(DisplayDescriptor dd : descriptor.getProperties()){
                        settings.setPopup(dd, dd.isPopup() ? Popup.Yes : Popup.No);
                    }
                }
                
                foRet = new TransformDefinition(descriptor, settings);
                if(existing != null)
                    transforms().remove(existing.getName());
                
                foRet.setRepositoryName(_name);
                foRet.markClean();
                transforms().put(foRet.getName(), foRet);
                
                // The settings file is written only for new transforms; on an update the existing
                // settings file is left as it is.
                if(transferPopup){
                    saveSettings(foRet);
                }
            }
            
            // An update reaches listeners as a removal of the old definition followed by an
            // addition of the new one, not as a change.
            if(existing != null)
                fireItemRemoved(existing);
            fireItemAdded(foRet);
        } catch (FileAlreadyLockedException ex) {
            Exceptions.printStackTrace(ex);
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
    }
    
    /**
     * Writes only when the definition is dirty and its name is still held by this repository. The
     * definition is marked clean and the change event fired only after a successful write, outside
     * the lock.
     */
    public void updateSettings(TransformDefinition definition){
        boolean fire = false;
        synchronized(TransformRepositoriesLock.LOCK) {
            if(definition.isDirty() && get(definition.getName()) != null){                
                fire = saveSettings(definition);
            }
        }
        if(fire){
            ((TransformSettings)definition).markClean();
            fireItemChanged(definition);
        }
    }

    /**
     * Overwrites the settings file or creates it. Returns true only if the serializer finished;
     * failures are printed and reported as false. The stream is closed in every case.
     */
    private boolean saveSettings(TransformDefinition definition) {
        OutputStream os = null;
        boolean fire = false;
        try {
            FileObject fo = _folder.getFileObject(definition.getName(), SETTINGS_EXT);
            if(fo == null)
                fo = _folder.createData(definition.getName(), SETTINGS_EXT);
            os = new BufferedOutputStream(fo.getOutputStream());
            TransformSettingsSerializer serializer = new TransformSettingsSerializer();
            serializer.write(definition, os, false);
            fire = true;
        } catch (FileAlreadyLockedException ex) {
            Exceptions.printStackTrace(ex);
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        } finally {
            try {
                if(os != null)
                    os.close();
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        return fire;
    }

    @Override
    public boolean remove(String uniqueName) {
        boolean result = false;
        TransformDefinition existing = null;
        synchronized(TransformRepositoriesLock.LOCK) {
            FileObject tfo = _folder.getFileObject(uniqueName, TRANSFORM_EXT);
            FileObject sfo = _folder.getFileObject(uniqueName, SETTINGS_EXT);

            if(tfo != null){
                try {
                    tfo.delete();
                    result = true;
                } catch (IOException ex) {
                    Exceptions.printStackTrace(ex);
                }
            }

            if(sfo != null){
                try {
                    sfo.delete();
                } catch (IOException ex) {
                    Exceptions.printStackTrace(ex);
                }
            }

            existing = get(uniqueName);
            if(existing != null)
                transforms().remove(existing.getName());
        }

        if(existing != null)
            fireItemRemoved(existing);
        return result;
    }    
}
