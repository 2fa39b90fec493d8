/*
 * A one-panel wizard segment for the Ready page, together with the first-run flag kept in module
 * preferences. At finish it runs the action stored under NEXT_STEP, if there is one.
 */
package com.dalnono.elnero.welcome.wizard;

import com.dalnono.elnero.util.ui.dialog.ArrayWizardSegment;

import java.util.prefs.Preferences;

import javax.swing.Action;

import org.openide.WizardDescriptor;
import org.openide.util.NbPreferences;

public class ReadySetGoSegment extends ArrayWizardSegment {
    private static final String FIRST_RUN = "elnero.ready-set-go.firstrun";
    private WizardDescriptor.Panel[] _panels;

    public ReadySetGoSegment(int position) {
        super(position);
    }

    @Override
    public WizardDescriptor.Panel[] getPanels() {
        // The controller is created lazily and cached, so repeated calls return the same panel
        // array.
        if(_panels == null){
            _panels = new WizardDescriptor.Panel[]{
                new ReadySetGoController()
            };
        }
        return _panels;
    }
    
    @Override
    public void handleFinish(WizardDescriptor descriptor){
        Action nextStep = (Action)descriptor.getProperty(ReadySetGoConstants.NEXT_STEP);
        // The stored action is invoked with a null event.
        if(nextStep != null)
            nextStep.actionPerformed(null);
    }
    
    static boolean isFirstRun(){
        // Defaults to true when the key has never been written, so the first check on a fresh
        // profile counts as a first run.
        return getPrefs().getBoolean(FIRST_RUN, true);
    }
    
    static void setFirstRun(boolean firstRun){
        getPrefs().putBoolean(FIRST_RUN, firstRun);
    }
    
    private static Preferences getPrefs(){
        return NbPreferences.forModule(ReadySetGoSegment.class);
    }
}
