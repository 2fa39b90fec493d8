/*
 * Reads transform sets from a folder tree in the platform's config filesystem, creating the
 * folders when they are absent. Each subfolder of the TransformSets folder is one set: it is named
 * after the folder, takes its description from a folder attribute, and holds one transform name
 * per child file. The sets load on first access and stay cached for the life of the instance.
 */
package com.dalnono.elnero.transform.protocol.v2;

import com.dalnono.elnero.transform.descriptor.TransformSet;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.util.Exceptions;

public class V2TransformSetRepository {

    private static final String ELNERO_FOLDER = "Maltego/V2Compatibility";
    private static final String SET_FOLDER = "TransformSets";
    private static final String ATTR_DESCRIPTION = "description";
    private Set<TransformSet> _sets;
    
    /**
     * On IOException the error is printed and the partly filled set is kept and cached, so later
     * calls do not retry the load.
     */
    private Set<TransformSet> sets() {
        if(_sets == null) {
            _sets = new HashSet<TransformSet>();
            try {
                for (FileObject dir : getOrCreateSetFolder().getChildren()) {
                    TransformSet set = loadSet(dir);
                    // Sets are marked clean so that freshly loaded sets do not count as changed.
                    set.markClean();
                    _sets.add(set);
                }
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        return _sets;
    }

    public Set<TransformSet> allSets() {
        return sets();
    }

    public boolean contains(String name) {
        boolean ret= false;
        if(get(name) != null)
            ret = true;
        return ret;
    }

    /**
     * Linear scan for an exact name match; returns null when none match, which contains relies on.
     */
    public TransformSet get(String name) {
        for (TransformSet set : sets()) {
            if(set.getName().equals(name)) {
                return set;
            }
        }
        return null;
    }

    private static TransformSet loadSet(FileObject dir) {
        TransformSet ret = new TransformSet(dir.getNameExt());
        ret.setDescription((String) dir.getAttribute(ATTR_DESCRIPTION));
        for (FileObject file : dir.getChildren()) {
            ret.addTransform(file.getNameExt());
        }
        return ret;
    }

    private static FileObject getOrCreateSetFolder() throws IOException
    {
        return getOrCreateFolder(getOrCreateElneroFolder(), SET_FOLDER);
    }

    private static FileObject getOrCreateElneroFolder() throws IOException
    {
        return getOrCreateFolder(FileUtil.getConfigRoot(), ELNERO_FOLDER);
    }

    /**
     * Looks the child up again after creating it, so the returned object is either the existing
     * folder or the new one.
     */
    private static FileObject getOrCreateFolder(FileObject fo, String dir) throws IOException
    {
        if(fo.getFileObject(dir) == null)
            fo.createFolder(dir);
        return fo.getFileObject(dir);
    }
}
