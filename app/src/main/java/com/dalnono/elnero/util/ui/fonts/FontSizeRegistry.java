package com.dalnono.elnero.util.ui.fonts;

import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import org.openide.util.Lookup;
import org.openide.util.NbPreferences;

/**
 * The user's font sizes, stored by descriptor name. The descriptors come from the default Lookup;
 * the size of components without a descriptor of their own is always known.
 */
public class FontSizeRegistry {

    private static FontSizeRegistry _default;

    /**
     * Created on first use; synchronized so concurrent first calls share one instance.
     */
    public static synchronized FontSizeRegistry getDefault() {
        if (_default == null) {
            _default = new FontSizeRegistry();
        }
        return _default;
    }

    private Preferences prefs() {
        return NbPreferences.forModule(FontSizeRegistry.class);
    }

    public List<FontSizeDescriptor> getAll() {
        List<FontSizeDescriptor> all = new ArrayList<>(Lookup.getDefault().lookupAll(FontSizeDescriptor.class));
        boolean hasOther = false;
        for (FontSizeDescriptor d : all) {
            // Matched by name, so a registered descriptor with this name replaces the built-in
            // one.
            hasOther |= "otherComponentsFontSize".equals(d.getName());
        }
        if (!hasOther) {
            all.add(new OtherComponentsFontSize());
        }
        return all;
    }

    /**
     * The stored size, else the descriptor's default, else the default of other components.
     */
    public int getFontSize(String name) {
        // Names without a descriptor still resolve, to 12 unless stored.
        int defaultSize = OtherComponentsFontSize.DEFAULT;
        for (FontSizeDescriptor d : getAll()) {
            if (d.getName().equals(name)) {
                defaultSize = d.getDefaultFontSize();
                break;
            }
        }
        return prefs().getInt(name, defaultSize);
    }

    public void setFontSize(String name, int size) {
        // Stored as given; the descriptor's minimum and maximum are not applied.
        prefs().putInt(name, size);
    }
}
