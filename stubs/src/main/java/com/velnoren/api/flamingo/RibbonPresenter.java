/*
 * Stand-in for com.velnoren.api.flamingo.RibbonPresenter of the NetBeans ribbon integration module (not
 * served by any registry): the presenter an action implements to show its own button in the ribbon.
 */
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
