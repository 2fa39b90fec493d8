/*
 * Answers whether a viewlet equal to a given one is registered for a view in the default
 * ViewletRegistry, and whether that registered one is read-only.
 */
package com.dalnono.elnero.view.customization.ui.imex;

import com.dalnono.elnero.view.customization.api.Viewlet;
import com.dalnono.elnero.view.customization.ui.ViewletRegistry;

import java.util.Set;

class ViewletExistInfo {
    public boolean exist(String viewID, Viewlet viewlet) {
        Set<Viewlet> viewlets = ViewletRegistry.getDefault().getAll(viewID);
        for (Viewlet vl : viewlets) {
            if(viewlet.equals(vl)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reports the registered instance's flag, not the argument's; false when no equal viewlet is
     * registered.
     */
    public boolean isReadOnly(String viewID, Viewlet viewlet) {
        Set<Viewlet> viewlets = ViewletRegistry.getDefault().getAll(viewID);
        for (Viewlet vl : viewlets) {
            if(viewlet.equals(vl)) {
                return vl.isReadOnly();
            }
        }
        return false;
    }
}
