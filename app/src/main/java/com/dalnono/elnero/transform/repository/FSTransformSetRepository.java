/*
 * Keeps transform sets on disk and in a cache that sets() fills once from the set folders. put
 * rewrites a set's folder from scratch and swaps the cached set; remove deletes a folder by exact
 * name. Both fire events only after releasing TransformRepositoriesLock. removeEmptySets removes
 * each set whose transform list is empty through remove.
 */
package com.dalnono.elnero.transform.repository;

import com.dalnono.elnero.transform.descriptor.TransformRepositoriesLock;
import com.dalnono.elnero.transform.descriptor.TransformSet;
import com.dalnono.elnero.transform.descriptor.TransformSetRepository;
import com.dalnono.elnero.util.FileUtilities;
import com.dalnono.elnero.util.StringUtilities;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.util.Exceptions;

/**
 * Stores each transform set as a folder under Elnero/TransformSets. The folder name is the set
 * name, each child's name is a transform name, and the description and custom flag are kept as
 * folder attributes.
 */
public class FSTransformSetRepository extends TransformSetRepository {
    private static final String ELNERO_FOLDER = "Elnero";
    private static final String SET_FOLDER = "TransformSets";
    
    private static final String ATTR_DESCRIPTION = "description";
    private static final String ATTR_CUSTOM = "custom";
    
    private final FileObject _configRoot;
    /**
     * Null until sets() first loads it; it is assigned before loading, so a failed load leaves a
     * partial cache that is never reloaded.
     */
    private Set<TransformSet> _sets;
    
    public FSTransformSetRepository(){
        this(FileUtil.getConfigRoot());
    }
    
    public FSTransformSetRepository(FileObject configRoot){
        super();
        _configRoot = configRoot;
    }
    
    @Override
    public boolean put(TransformSet set) {
        boolean ret = false;
        try {            
            TransformSet existing;
            
            synchronized (TransformRepositoriesLock.LOCK) {
                replaceSetFolder(set);
                set.markClean();
                existing = get(set.getName());
                 if (existing != null) {
                    sets().remove(existing);
                    sets().add(set);
                }
                else {
                    sets().add(set);
                }
            }
            
            // The event is changed when a cached set of that name existed, added otherwise.
            if(existing != null){
                fireItemChanged(set);
            }
            else{
                fireItemAdded(set);
            }
            ret = true;
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
        return ret;
    }

    /**
     * Looks the folder up by exact name, creating the parent folders if absent; no folder means
     * false with no event, and I/O failures are logged and also reported as false.
     */
    public boolean remove(String name) {
        try {            
            TransformSet set = null;
            FileObject toRemove;
            synchronized (TransformRepositoriesLock.LOCK) {
                FileObject setFolder = getOrCreateSetFolder();
                toRemove = setFolder.getFileObject(name);
                if (toRemove != null) {
                    toRemove.delete();
                    set = get(name);
                    sets().remove(set);
                }
            }
            if(toRemove == null){
                return false;
            }
            else{
                fireItemRemoved(set);
            }
            
            return true;
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
            return false;
        }
    }
    
    @Override
    public void removeEmptySets() {
        // Iterates a copy because remove changes the cached sets.
        Set<TransformSet> allSets = new HashSet<>(allSets());
        
        for(TransformSet set : allSets) {
            if(set.getAllTransforms().isEmpty()){
                remove(set.getName());
            }
        }
    }

    /**
     * Loads every child of the sets folder, creating the folder if missing; an IOException is
     * logged and whatever was loaded so far is kept.
     */
    private Set<TransformSet> sets() {
        if(_sets == null) {
            _sets = new HashSet<>();

            synchronized (TransformRepositoriesLock.LOCK) {
                try {
                    FileObject setFolder = getOrCreateSetFolder();
                    if (setFolder != null) {
                        for (FileObject fo : setFolder.getChildren()) {
                            TransformSet set = loadSet(fo);
                            set.markClean();
                            _sets.add(set);
                        }
                    }
                } catch (IOException ex) {
                    Exceptions.printStackTrace(ex);
                }
            }
        }
        return _sets;
    }

    
    @Override
    public Set<TransformSet> allSets() {
        synchronized (TransformRepositoriesLock.LOCK) {        
            // A copy is returned so callers can iterate while sets change; the TransformSet
            // objects are the cached ones.
            return new LinkedHashSet<TransformSet>(sets());
        }
    }

    public boolean contains(String setName) {
        synchronized (TransformRepositoriesLock.LOCK) {        
            TransformSet set = get(setName);
            return set != null;
        }
    }

    /**
     * Linear scan with an exact, case-sensitive name match; null when absent.
     */
    public TransformSet get(final String name) {
        synchronized (TransformRepositoriesLock.LOCK) {        
            for (TransformSet set : sets()) {
                if(set.getName().equals(name)){
                    return set;
                }
            }
            return null;
        }
    }
    
    /**
     * The description is null if its attribute is missing, and a missing custom attribute counts
     * as custom, so a folder with only a description loads with custom true. Every child, whatever
     * its kind, adds its full name with extension as a transform.
     */
    private static TransformSet loadSet(FileObject setFolder) {
        TransformSet set = new TransformSet(setFolder.getNameExt());        
        set.setDescription((String) setFolder.getAttribute(ATTR_DESCRIPTION));
        Object isCustomO = setFolder.getAttribute(ATTR_CUSTOM);
        boolean custom = true;
        if(isCustomO != null) {
            custom = (Boolean) isCustomO;
        }
        set.setCustom(custom);
        for (FileObject child : setFolder.getChildren()) {
            set.addTransform(child.getNameExt());
        }
        return set;
    }

    private FileObject getOrCreateSetFolder()
            throws IOException {
        FileObject elneroFolder = getOrCreateElneroFolder();
        return FileUtilities.getOrCreate(elneroFolder, SET_FOLDER);
    }

    private FileObject getOrCreateElneroFolder() throws IOException {
        return FileUtilities.getOrCreate(_configRoot, ELNERO_FOLDER);
    }   
    
    /**
     * Deletes every folder whose trimmed name equals the set name ignoring case, so a change of
     * case leaves no duplicate, then recreates it; a null description is stored as an empty string
     * and each transform becomes an empty file. Returns whether any folder was deleted.
     */
    private boolean replaceSetFolder(TransformSet set) throws IOException {
        String setName = set.getName();
        FileObject setFolder = getOrCreateSetFolder();
        boolean overwritten = false;
        //delete folders whose name matches ignoring case
        for (FileObject folder : setFolder.getChildren()) {
            if (StringUtilities.equalsIgnoreCase(setName, folder.getNameExt().trim())) {
                deleteFolder(folder);
                overwritten = true;
            }
        }
        
        FileObject folder = setFolder.createFolder(set.getName());
        folder.setAttribute(ATTR_DESCRIPTION, set.getDescription() == null ? "" : set.getDescription());
        folder.setAttribute(ATTR_CUSTOM, set.isCustom());
        File folderF = FileUtil.toFile(folder);
        for (String transform : set.getAllTransforms()) {
            File transformFile = new File(folderF, transform);
            transformFile.createNewFile();
        }
        return overwritten;
    }
    
    private void deleteFolder(FileObject folder) throws IOException {
        folder.delete();
    }
}
