/*
 * Holds the icon name and the WizardDescriptor property keys that the license wizard passes
 * between its segment and its panels; every key shares the licensing. prefix, so
 * OFFLINE_ACTIVATION reads licensing.activation.offline.
 */
package com.dalnono.elnero.licensing.ui.wizard;

public class LicenseWizardConstants {
    public static final String KEY_ICON_48 = "Key48.png";
    
    /**
     * Changing this prefix renames every key at once, so all readers and writers stay consistent.
     */
    private static final String PROP_BASE = "licensing.";
    
    public static final String OFFLINE_ACTIVATION = PROP_BASE + "activation.offline";
    public static final String LICENSED = PROP_BASE + "licensed";
    public static final String NO_SELECTION = PROP_BASE + "no-selection";
    public static final String INSTALL_HUB_ITEM = PROP_BASE + "install-hub-item";
    public static final String LICENSE_KEY = PROP_BASE + "key";
    public static final String LICENSE_FILE = PROP_BASE + "file";
    public static final String LICENSE_BLOB = PROP_BASE + "blob";
    public static final String LICENSE_EULA = PROP_BASE + "eula";
    public static final String LICENSE = PROP_BASE + "license";
    public static final String ELNERO_ID_ACTIVATION_RESPONSE = PROP_BASE + "activation.elneroId";
    public static final String SWITCH_ORG = PROP_BASE + "switch-org.elneroId";
    public static final String FREE_ONLINE = PROP_BASE + "online";
    public static final String LOGIN_ONLY = PROP_BASE + "login.only";

    public static final String LICENSE_GATEWAY_ELNERO_ID = PROP_BASE + "gateway-elnero-id";
    
    /**
     * A private constructor keeps this class from being instantiated; it only holds constants.
     */
    private LicenseWizardConstants(){
    }
}
