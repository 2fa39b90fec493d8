/*
 * Offers a one-time welcome wizard segment holding a single panel named Welcome. The module's
 * preference flag starts true, and segment() clears it before returning the segment, so every
 * later call returns null.
 */
package com.dalnono.elnero.branding;

import com.dalnono.elnero.util.ui.dialog.AbstractWizardSegment;
import com.dalnono.elnero.util.ui.dialog.DisplayController;
import com.dalnono.elnero.util.ui.dialog.WizardSegment;

import java.util.Map;
import java.util.prefs.Preferences;

import org.openide.WizardDescriptor;
import org.openide.util.NbPreferences;

public class WelcomeScreenSegment extends AbstractWizardSegment {
    private static final String SHOW_WELCOME = "showWelcome";
    
    /**
     * Private so that instances come only from segment(), which applies the once-only check.
     */
    private WelcomeScreenSegment(Map settings) {
        super(settings);
    }

    @Override
    public WizardDescriptor.Panel[] createPanels() {
        DisplayController panel = new DisplayController(new WelcomePanel());
        panel.setName("Welcome");
        return new WizardDescriptor.Panel[] {
            panel
        };
    }
    
    public static WizardSegment segment(Map settings) {
        Preferences preferences = NbPreferences.forModule(WelcomeScreenSegment.class);
        if(preferences.getBoolean(SHOW_WELCOME, true)){
            // The flag is cleared before the segment is built, so the welcome is offered once even
            // if that wizard is never finished.
            preferences.putBoolean(SHOW_WELCOME, false);
            return new WelcomeScreenSegment(settings);
        }
        return null;
    }
}
