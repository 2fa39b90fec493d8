/*
 * Creates popup view modes through an ElneroPopupModeFactory that is found once in the default
 * Lookup and then cached; the method is synchronized so concurrent first calls share one lookup.
 * While no factory is found, each call retries the lookup and throws.
 */
package com.dalnono.elnero.ui.graph.view2d;

import org.openide.util.Lookup;

import dalrarel.A.J.mB;

public class PopupModeProvider {
    private static ElneroPopupModeFactory _popupModeFactory;

    public static synchronized mB createPopupMode() {
        if (_popupModeFactory == null) {
            _popupModeFactory = Lookup.getDefault().lookup(ElneroPopupModeFactory.class);
            if (_popupModeFactory == null) {
                throw new IllegalStateException("Context menu view mode provider not found");
            }
        }
        return _popupModeFactory.createPopupMode();
    }
}
