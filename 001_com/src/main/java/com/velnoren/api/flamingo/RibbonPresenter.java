package com.velnoren.api.flamingo;

import org.pushingpixels.flamingo.api.common.AbstractCommandButton;

/**
 * Ribbon presenters: an action implements one of these to show itself in the ribbon.
 */
public interface RibbonPresenter {

    /**
     * A command button in a ribbon band.
     */
    interface Button {
        AbstractCommandButton getRibbonButtonPresenter();
    }
}
