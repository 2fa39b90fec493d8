/*
 * Supplies the last wizard step: one panel wrapped in a DisplayController, and on finish runs the
 * action that matches the panel's next-step choice. getPanel lazily creates a single
 * FinalWizardPanel that createPanels and handleFinish share, so the choice read on finish comes
 * from the panel the user saw. "blank" opens a new graph, "example" opens the example template,
 * and any other value, null included, does nothing.
 */
package com.dalnono.elnero.branding;

import com.dalnono.elnero.ui.graph.actions.NewGraphAction;
import com.dalnono.elnero.util.ui.dialog.AbstractWizardSegment;
import com.dalnono.elnero.util.ui.dialog.DisplayController;
import com.dalnono.elnero.util.ui.dialog.WizardSegment;

import java.util.Map;

import org.openide.WizardDescriptor;

public class FinalScreenSegment extends AbstractWizardSegment {
    private FinalWizardPanel _finalPanel;

    /**
     * The only way to build this segment, since the constructor is private.
     */
    public static WizardSegment segment(Map wizardData) {
        return new FinalScreenSegment(wizardData);
    }

    private FinalScreenSegment(Map wizardData) {
        super(wizardData);
    }

    public WizardDescriptor.Panel[] createPanels() {
        DisplayController panel = new DisplayController(getPanel());
        panel.setName("Ready..Set..Go!");
        return new WizardDescriptor.Panel[]{
            panel
        };
    }

    private FinalWizardPanel getPanel(){
        if(_finalPanel == null){
            _finalPanel = new FinalWizardPanel();
        }
        return _finalPanel;
    }

    @Override
    public void handleFinish(WizardDescriptor wd) {
        String nextStep = getPanel().getNextStep();
        if("blank".equals(nextStep)){
            NewGraphAction action = NewGraphAction.get(NewGraphAction.class);
            action.performAction();
        }
        else if("example".equals(nextStep)){
            OpenExampleAction action = OpenExampleAction.get(OpenExampleAction.class);
            action.performAction();
        }
    }
    
}
