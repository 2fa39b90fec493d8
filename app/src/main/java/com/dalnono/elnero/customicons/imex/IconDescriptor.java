/*
 * Describes a single icon file: its category, icon name, size and extension. The short constructor
 * derives name, size and extension from the file name through IconLayerRegistry.splitName. Both
 * constructors dereference the file, so a null file throws NullPointerException.
 */
package com.dalnono.elnero.customicons.imex;

import com.dalnono.elnero.imgfactory.icons.IconLayerRegistry;
import com.dalnono.elnero.util.IconSize;

import org.openide.filesystems.FileObject;

public class IconDescriptor {
    private String _category;
    private FileObject _file;
    private String _iconName;
    private IconSize _size;
    private String _ext;

    public IconDescriptor(FileObject file, String category, String iconName, IconSize size) {
        _file = file;
        _category = category;
        _iconName = iconName;
        _size = size;
        _ext = file.getExt();
    }

    public IconDescriptor(FileObject file, String category) {
        _file = file;
        _category = category;
        // split into name, size and extension
        String[] names = IconLayerRegistry.splitName(_file.getNameExt());
        _iconName = names[0];
        // The second part of the split name is mapped to an IconSize; its result is stored as
        // returned, with no check.
        _size = IconSize.getSize(names[1]);
        _ext = names[2];
    }

    public FileObject getFileObject() {
        return _file;
    }

    public String getIconName() {
        return _iconName;
    }

    public String getCategory() {
        return _category;
    }

    public String getExt() {
        return _ext;
    }

    public IconSize getSize() {
        return _size;
    }
    
}
