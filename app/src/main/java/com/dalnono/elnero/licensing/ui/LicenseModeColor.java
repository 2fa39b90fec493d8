package com.dalnono.elnero.licensing.ui;

import com.dalnono.elnero.licensing.LicenseManager;
import com.dalnono.elnero.licensing.json.ElneroIdProductRestrictions;
import com.dalnono.elnero.licensing.mode.LicenseMode;
import com.dalnono.elnero.util.ColorUtilities;
import com.dalnono.elnero.util.ui.laf.ElneroLAF;

import java.awt.Color;

import javax.swing.UIDefaults;

/**
 * Maps the license mode to its title bar colour. ElneroID colours come from the plan's
 * restrictions and the others from look-and-feel keys.
 */
public class LicenseModeColor {
    private static final UIDefaults LAF = ElneroLAF.getLookAndFeelDefaults();
    private static final Color COLOR_UNKNOWN = LAF.getColor("8-unknown-color");
    private static final Color COLOR_CE = LAF.getColor("8-ce-color");
    private static final Color COLOR_CASEFILE = LAF.getColor("8-casefile-color");
    private static final Color COLOR_CLASSIC = LAF.getColor("8-classic-color");
    private static final Color COLOR_XL = LAF.getColor("8-xl-color");
    private static final Color COLOR_ONE = LAF.getColor("8-one-color");
    
    public static Color get() {
        return get(LicenseManager.getInstance().getLicenseMode(false));
    }
    
    /**
     * Checks run in order: unknown, classic, ElneroID, then CE or CaseFile. Within classic, One
     * takes precedence over the plan check.
     */
    public static Color get(LicenseMode mode) {
        Color c;
        if (mode.isUnknown()) {
            c = COLOR_UNKNOWN;
        }
        else if (mode.hasLicense()) {
            if(mode.isOneMode()) {
                c = COLOR_ONE;
            } else {
                c = mode.isClassicMode() ? COLOR_CLASSIC : COLOR_XL;
            }
        }
        else if(mode.isElneroIdMode()) {
            c = ColorUtilities.decode(ElneroIdProductRestrictions.getTitleBarColor(mode));
        } else {
            c = mode.isFreeOnlineMode() ? COLOR_CE : COLOR_CASEFILE;
        }
        return c;
    }
}
