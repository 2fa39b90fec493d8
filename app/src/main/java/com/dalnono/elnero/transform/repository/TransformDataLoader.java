package com.dalnono.elnero.transform.repository;

import java.io.IOException;

import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObjectExistsException;
import org.openide.loaders.FileEntry;
import org.openide.loaders.MultiDataObject;
import org.openide.loaders.MultiFileLoader;

/**
 * Loads a transform as one data object: the ".transform" descriptor file is the primary file and
 * the ".transformsettings" file of the same name, when there is one, its secondary file.
 */
public class TransformDataLoader extends MultiFileLoader {
    private static final String TRANSFORM_EXT = "transform";
    private static final String SETTINGS_EXT = "transformsettings";

    public TransformDataLoader() {
        super(TransformDataObject.class.getName());
    }

    @Override
    protected String defaultDisplayName() {
        return "Transforms";
    }

    /**
     * A settings file without its descriptor file is left to other loaders.
     */
    @Override
    protected FileObject findPrimaryFile(FileObject fo) {
        // Folders are never transforms.
        if (fo.isFolder()) {
            return null;
        }
        if (TRANSFORM_EXT.equals(fo.getExt())) {
            return fo;
        }
        if (SETTINGS_EXT.equals(fo.getExt())) {
            // A settings file joins the descriptor of the same name in its folder. Without that
            // descriptor this is null, and the file is not claimed.
            return fo.getParent().getFileObject(fo.getName(), TRANSFORM_EXT);
        }
        return null;
    }

    @Override
    protected MultiDataObject createMultiObject(FileObject primaryFile) throws DataObjectExistsException, IOException {
        FileObject settings = primaryFile.getParent().getFileObject(primaryFile.getName(), SETTINGS_EXT);
        // Without a settings file the primary file is passed in its place, so the object always
        // has one.
        TransformDataObject obj = new TransformDataObject(primaryFile, settings != null ? settings : primaryFile, this);
        if (settings == null) {
            // until a settings file is written, settings are read from (and default for) the primary
            obj.setSettingsFileEntry((FileEntry) obj.getPrimaryEntry());
        }
        return obj;
    }

    @Override
    protected MultiDataObject.Entry createPrimaryEntry(MultiDataObject obj, FileObject primaryFile) {
        return new FileEntry(obj, primaryFile);
    }

    @Override
    protected MultiDataObject.Entry createSecondaryEntry(MultiDataObject obj, FileObject secondaryFile) {
        // Becomes the settings entry in place of the primary whenever a settings file exists.
        FileEntry entry = new FileEntry(obj, secondaryFile);
        ((TransformDataObject) obj).setSettingsFileEntry(entry);
        return entry;
    }
}
