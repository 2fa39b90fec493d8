/*
 * Base type for registries backed by config-layer files, providing a lazily created shared
 * instance and the file-name parser that the layer implementation uses to index icon files.
 */
package com.dalnono.elnero.imgfactory.icons;

import com.dalnono.elnero.imgfactoryapi.IconRegistry;
import com.dalnono.elnero.imgfactoryapi.RegistryIcon;
import com.dalnono.elnero.util.IconSize;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.openide.filesystems.FileObject;
import org.openide.util.Lookup;

public abstract class IconLayerRegistry extends IconRegistry {
    private static IconLayerRegistry _default;

    /**
     * The first call takes the instance registered in the global Lookup, or else creates a
     * DefaultIconLayerRegistry, and caches it for every later call.
     */
    public static synchronized IconLayerRegistry getDefault() {
        if (_default == null) {
            _default = Lookup.getDefault().lookup(IconLayerRegistry.class);
            if (_default == null) {
                _default = new DefaultIconLayerRegistry();
            }
        }

        return _default;
    }

    public abstract FileObject getFileObject(RegistryIcon registryIcon, IconSize size);


    public static String[] splitName(String iconFileName) {
        // The lazy name group leaves trailing digits to the size group. For example,
        // "folder16.png" gives "folder", "16", "png" and "folder.xml" gives "folder", "", "xml".
        // Names containing characters other than word characters and spaces, such as
        // "my-icon.png", throw.
        Matcher matcher = Pattern.compile("^([\\w ]+?)(\\d*)\\.([^\\.]+)$").matcher(iconFileName);
        if(matcher.matches() && matcher.groupCount() == 3 ) {
            String iconName = matcher.group(1);
            String size = matcher.group(2);
            String extension = matcher.group(3);

            if(!iconName.isEmpty() && !extension.isEmpty()){
                return new String[]{iconName, size, extension};
            }
        }
        throw new IllegalArgumentException("Invalid icon name: " + iconFileName);
    }
}
