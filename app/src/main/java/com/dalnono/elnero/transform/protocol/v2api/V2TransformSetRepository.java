/*
 * Loads the v2 transform sets stored as folders under the application's configuration root and
 * looks them up by name. The sets are read on first access, while holding the shared transform
 * repositories lock, and the cached set is returned from then on. Each child folder is one set,
 * and each child inside a set folder names one transform of that set.
 */
package com.dalnono.elnero.transform.protocol.v2api;

import com.dalnono.elnero.transform.descriptor.TransformRepositoriesLock;
import com.dalnono.elnero.transform.descriptor.TransformSet;
import com.dalnono.elnero.util.FileUtilities;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.util.Exceptions;

public class V2TransformSetRepository {
    private final static String ELNERO_FOLDER = "Maltego/V2Compatibility";
    private final static String SET_FOLDER = "TransformSets";
    private final static String ATTR_DESCRIPTION = "description";
    private final static String ATTR_CUSTOM = "custom";
    
    /**
     * Null until the first read and never cleared afterwards, so later changes on disk are not
     * seen by this instance.
     */
    private Set<TransformSet> _sets;
        
    private Set<TransformSet> sets() {
        if(_sets == null) {
            _sets = new HashSet<TransformSet>();
            synchronized(TransformRepositoriesLock.LOCK) {
                try {
                    FileObject setFolder = getOrCreateSetFolder();
                    if(setFolder != null) {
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
    
    public Set<TransformSet> allSets() {
        return sets();
    }
    
    public boolean contains(String name) {
        TransformSet set = get(name);
        if(set != null) {
            return true;
        }
        return false;
    }
    
    public TransformSet get(String name) {
        for (TransformSet set : sets()) {
            // Linear search by exact, case-sensitive name; returns null when no set matches.
            if(set.getName().equals(name)) {
                return set;
            }
        }
        return null;
    }

    private static TransformSet loadSet(FileObject fo) {
        TransformSet set = new TransformSet(fo.getNameExt());
        // A missing description attribute reads as null, giving the set a null description.
        set.setDescription((String) fo.getAttribute(ATTR_DESCRIPTION));
        // A set without the custom attribute counts as custom.
        boolean custom = true;
        Object customObject = fo.getAttribute(ATTR_CUSTOM);
        if(customObject != null) {
            custom = (Boolean) customObject;
        }
        set.setCustom(custom);
        
        for (FileObject child : fo.getChildren()) {
            set.addTransform(child.getNameExt());
        }
        return set;
    }

    private static FileObject getOrCreateSetFolder() throws IOException {
        return FileUtilities.getOrCreate(getOrCreateElneroFolder(), SET_FOLDER);
    }

    private static FileObject getOrCreateElneroFolder() throws IOException {
        FileObject root = FileUtil.getConfigRoot();
        return FileUtilities.getOrCreate(root, ELNERO_FOLDER);
    }

    
}
