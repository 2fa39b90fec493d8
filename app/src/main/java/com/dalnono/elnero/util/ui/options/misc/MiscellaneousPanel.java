/*
 * Options container whose sub panels are built from every MiscellaneousSubPanelFactory registered
 * in the global Lookup.
 */
package com.dalnono.elnero.util.ui.options.misc;

import com.dalnono.elnero.util.ui.options.OptionsContainerPanel;
import com.dalnono.elnero.util.ui.options.OptionsSubPanel;

import java.util.Collection;

import org.openide.util.Lookup;

public final class MiscellaneousPanel extends OptionsContainerPanel<MiscellaneousPanelController> {

    public MiscellaneousPanel(MiscellaneousPanelController controller) {
        super(controller);
    }

    /**
     * Runs from the superclass constructor before this class's constructor body. It reads no
     * fields of this class, so that order leaves nothing unset.
     */
    @Override
    protected Collection<? extends OptionsSubPanel.Factory> getSubPanelFactories() {
        return Lookup.getDefault().lookupAll(MiscellaneousSubPanelFactory.class);
    }
}
