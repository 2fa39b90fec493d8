package com.dalnono.elnero.util.ui.laf;

import org.openide.util.Lookup;

public abstract class ElneroLAFRefresh {
    private static ElneroLAFRefresh _default;

    /**
     * This method is not synchronized, so concurrent first calls may each perform the lookup.
     */
    public static ElneroLAFRefresh getDefault() {
        if(_default == null) {
            _default = Lookup.getDefault().lookup(ElneroLAFRefresh.class);
            if(_default == null) {
                // Unlike ElneroLAF there is no fallback here, so a registered implementation is
                // required.
                throw new IllegalStateException("No ElneroLAFRefresh found.");
            }
        }
        
        return _default;
    }

    public abstract void refresh(boolean mapOnly);
}
