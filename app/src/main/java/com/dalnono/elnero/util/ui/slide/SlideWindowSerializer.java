package com.dalnono.elnero.util.ui.slide;

import org.openide.util.Lookup;

/**
 * Saves and restores the position and pin state of slide windows.
 */
public abstract class SlideWindowSerializer {

    private static SlideWindowSerializer _default;

    /**
     * Same pattern as the manager: a Lookup implementation if there is one, otherwise
     * DefaultSlideWindowSerializer. The result is cached after the first call.
     */
    public static synchronized SlideWindowSerializer getDefault() {
        if (_default == null) {
            _default = Lookup.getDefault().lookup(SlideWindowSerializer.class);
            if (_default == null) {
                _default = new DefaultSlideWindowSerializer();
            }
        }
        return _default;
    }

    public abstract void save(SlideWindowContainer sw);

    public abstract void restore(SlideWindowContainer sw);
}
