/*
 * Adds a LicenseManager change listener that reruns the inherited top-graph refresh, so the
 * enabled state is checked again; the enabled test itself is unchanged.
 */
package com.dalnono.elnero.ui.graph.actions;

import com.dalnono.elnero.licensing.LicenseManager;

import org.openide.windows.TopComponent;

public abstract class TopGraphTransformsAvailableAction extends TopGraphAction {
    public TopGraphTransformsAvailableAction() {
        LicenseManager.getDefault().addChangeListener(event -> this.onTopGraphChanged());
    }
    
    protected boolean isEnabled(final TopComponent tc) {
        return super.isEnabled(tc);
    }
}
