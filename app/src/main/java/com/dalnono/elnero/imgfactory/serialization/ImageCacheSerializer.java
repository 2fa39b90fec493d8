package com.dalnono.elnero.imgfactory.serialization;

import org.openide.util.NbPreferences;

/**
 * Whether cached entity images are embedded in saved graph files (the "embed images" setting).
 */
public class ImageCacheSerializer {

    private static final String PREF_ENABLED = "embedImageCache";

    public static boolean isEnabled() {
        // Off unless the user turned it on; kept in this module's NetBeans preferences.
        return NbPreferences.forModule(ImageCacheSerializer.class).getBoolean(PREF_ENABLED, false);
    }

    public static void setEnabled(boolean enabled) {
        NbPreferences.forModule(ImageCacheSerializer.class).putBoolean(PREF_ENABLED, enabled);
    }
}
