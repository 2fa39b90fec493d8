/*
 * Controller owning one MiscellaneousPanel, built with this controller as its argument, so sub
 * panel changes call back into it.
 */
package com.dalnono.elnero.util.ui.options.misc;

import com.dalnono.elnero.util.ui.options.OptionsContainerPanelController;

public final class MiscellaneousPanelController extends OptionsContainerPanelController<MiscellaneousPanel> {

    private final MiscellaneousPanel panel = new MiscellaneousPanel(this);

    @Override
    public MiscellaneousPanel getPanel() {
        return panel;
    }

}
