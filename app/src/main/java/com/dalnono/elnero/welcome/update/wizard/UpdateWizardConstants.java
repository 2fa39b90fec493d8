package com.dalnono.elnero.welcome.update.wizard;

/**
 * Keys of the wizard descriptor properties the update pages hand on to each other and to
 * UpdateUtils.runWizard.
 */
public class UpdateWizardConstants
{
    /**
     * Each key must be the same string on the page that sets the property and on the page that
     * reads it.
     */
    public static final String PROP_UPDATE_ELEMENTS = "updateElements";
    public static final String PROP_UPDATES_FOUND = "updatesFound";
    public static final String PROP_INSTALL_SUPPORT = "installSupport";
    public static final String PROP_RESTARTER = "restarter";
    public static final String PROP_RESTART_NOW = "restartNow";
}
