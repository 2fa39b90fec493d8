package com.dalnono.elnero.util.ui;

import com.dalnono.elnero.imgfactoryapi.RegistryIcon;

import java.util.Optional;

import org.openide.util.Lookup;

/**
 * Shows the icon manager, where the user picks (or manages) icons. The implementation is found
 * in the default Lookup.
 */
public abstract class IconManager {

    public static IconManager getDefault() {
        // Returns null when no implementation is registered in the default Lookup.
        return Lookup.getDefault().lookup(IconManager.class);
    }

    /**
     * Shows the manager with the icon selected; the icon selected when it closes, if any.
     */
    public abstract Optional<RegistryIcon> show(RegistryIcon icon);
}
