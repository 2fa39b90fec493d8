package com.dalnono.elnero.welcome.home;

import javax.swing.JComponent;

/**
 * Base class for home panels in the home tab.
 *
 */
public abstract class HomePanel extends JComponent {
    /**
     * Name used both as the toolbar button label and as the key matched by openTab.
     */
    public abstract String getTabName();
    public abstract int getPreferredWidth();
    public abstract boolean isAllowedToShow();
}
