package com.dalnono.elnero.ui.graph.view2d;

import com.dalnono.elnero.treelist.parts.entity.EntityTable;

import org.openide.awt.MouseUtils;
import org.openide.util.Lookup;

/**
 * Makes the context menu listener of entity tables; null when none is registered.
 */
public abstract class OutlinePopupAdapterFactory {

    public static OutlinePopupAdapterFactory getDefault() {
        // Not cached: each call asks the default lookup, and callers must handle null.
        return Lookup.getDefault().lookup(OutlinePopupAdapterFactory.class);
    }

    public abstract MouseUtils.PopupMouseAdapter create(EntityTable outline);
}
