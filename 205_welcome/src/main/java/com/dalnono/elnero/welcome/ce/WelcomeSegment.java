/*
 * Shows a one-panel welcome wizard segment until one run of it is finished. handleFinish sets a
 * completed flag in module preferences. segment checks that flag and returns null once it is set,
 * so the welcome page is not built again.
 */
package com.dalnono.elnero.welcome.ce;

import com.dalnono.elnero.util.ui.dialog.AbstractWizardSegment;
import com.dalnono.elnero.util.ui.dialog.DisplayController;
import com.dalnono.elnero.util.ui.dialog.WizardSegment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.prefs.Preferences;

import org.openide.WizardDescriptor;
import org.openide.util.NbPreferences;

public class WelcomeSegment extends AbstractWizardSegment
{
    private WelcomeSegment(Map properties)
    {
        super(properties);
    }

    @Override
    public WizardDescriptor.Panel[] createPanels()
    {
        List<WizardDescriptor.Panel> panels = new ArrayList<WizardDescriptor.Panel>();
        
        DisplayController displayController = new DisplayController(new WelcomePanel());
        displayController.setName("Welcome");
        panels.add(displayController);
        
        return panels.toArray(new WizardDescriptor.Panel[0]);
    }
    
    @Override
    public void handleFinish(WizardDescriptor wd)
    {
        Preferences prefs = NbPreferences.forModule(WelcomeSegment.class);
        // Nothing else in this code writes this flag. The welcome segment keeps being offered
        // until a wizard run reaches handleFinish.
        prefs.putBoolean("elnero.ce.welcome-completed", true);
    }
    
    public static WizardSegment segment(Map properties)
    {
        Preferences prefs = NbPreferences.forModule(WelcomeSegment.class);
        // The flag defaults to false, so a fresh preferences node always gets the welcome segment.
        if(prefs.getBoolean("elnero.ce.welcome-completed", false))
        {
            return null;
        }
        else
        {
            return new WelcomeSegment(properties);
        }
    }
}
