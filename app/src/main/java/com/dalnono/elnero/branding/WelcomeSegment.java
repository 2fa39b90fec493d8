/*
 * Supplies a one-panel welcome wizard step only until it has been finished once. segment() reads a
 * module preference flag and returns a new segment while the flag is false, and handleFinish sets
 * it to true. getPanels builds its panel array on the first call and reuses it afterwards.
 */
package com.dalnono.elnero.branding;

import com.dalnono.elnero.util.ui.dialog.ArrayWizardSegment;
import com.dalnono.elnero.util.ui.dialog.DisplayController;
import com.dalnono.elnero.util.ui.dialog.WizardSegment;

import org.openide.WizardDescriptor;
import org.openide.util.NbPreferences;

public class WelcomeSegment extends ArrayWizardSegment {

    private static final String WELCOME_COMPLETED = "elnero.ce.welcome-completed";
    private WizardDescriptor.Panel[] _panels;
    
    private WelcomeSegment(int position) {
        super(position);
    }
    
    @Override
    public WizardDescriptor.Panel[] getPanels() {
        if(_panels == null) {
            DisplayController panel = new DisplayController(new WelcomePanel());
            panel.setName("Welcome");
            _panels = new WizardDescriptor.Panel[] { 
                panel
            };
        }
        return _panels;
    }
    
    @Override
    public void handleFinish(WizardDescriptor wizardDescriptor) {
        NbPreferences.forModule(WelcomeSegment.class).putBoolean(WELCOME_COMPLETED, true);
    }
    
    
    public static WizardSegment segment(int position) {
        // The default of false makes a missing preference count as not completed.
        boolean completed = NbPreferences.forModule(WelcomeSegment.class).getBoolean(WELCOME_COMPLETED, false);
        if(completed) {
            // Null tells the caller that no welcome step is offered once the flag has been set.
            return null;
        } else {
            return new WelcomeSegment(position);
        }
    }
    

}
