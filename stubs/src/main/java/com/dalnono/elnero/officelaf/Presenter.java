/*
 * Stand-in for com.dalnono.elnero.officelaf.Presenter of the officelaf module (not served by any
 * registry, not among the parts): the ribbon presenters an action implements.
 */
package com.dalnono.elnero.officelaf;

import org.pushingpixels.flamingo.api.common.AbstractCommandButton;
import org.pushingpixels.flamingo.api.ribbon.JRibbonComponent;
import org.pushingpixels.flamingo.api.ribbon.RibbonApplicationMenuEntryPrimary;

/**
 * Ribbon counterparts of org.openide.util.actions.Presenter: an action implements one of these to
 * show itself in the ribbon.
 */
public interface Presenter {

    /**
     * A command button in a ribbon band.
     */
    interface RibbonBar {
        AbstractCommandButton getRibbonBarPresenter();
    }

    /**
     * A wrapped Swing component in a ribbon band.
     */
    interface RibbonComponent {
        JRibbonComponent getRibbonBarComponentPresenter();
    }

    /**
     * An entry of the ribbon's application menu.
     */
    interface AppMenu {
        RibbonApplicationMenuEntryPrimary getPrimaryMenuEntry();
    }
}
