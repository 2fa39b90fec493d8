/*
 * Runs the discovery wizard from a menu or toolbar and then saves the seed list that the wizard
 * left in its "allTransformSeeds" property to the seed repository. Finishing the wizard also sets
 * the module preference "discoveryComplete", which Installer reads before it schedules a startup
 * check. The action runs synchronously, and its toolbar button shows the action name as text.
 */
package com.dalnono.elnero.transform.finder;

import com.dalnono.elnero.transform.descriptor.TransformSeed;
import com.dalnono.elnero.transform.descriptor.TransformSeedRepository;
import com.dalnono.elnero.transform.finder.wizard.DiscoveryWizard;

import java.awt.Component;
import java.io.IOException;

import javax.swing.AbstractButton;
import javax.swing.Action;

import org.openide.DialogDisplayer;
import org.openide.WizardDescriptor;
import org.openide.util.Exceptions;
import org.openide.util.HelpCtx;
import org.openide.util.NbPreferences;
import org.openide.util.actions.CallableSystemAction;
import org.openide.util.actions.SystemAction;

public class DiscoverTransformsAction extends CallableSystemAction 
{
    /**
     * Returns the shared instance, creating it if it does not yet exist (the true argument).
     */
    public static Action instance()
    {
        return SystemAction.findObject(DiscoverTransformsAction.class, true);
    }
    
    public void performAction()
    {
        WizardDescriptor wizard = DiscoveryWizard.advanced();
        // The flag is set only when the user presses Finish, so a cancelled wizard leaves it as it
        // was.
        if(DialogDisplayer.getDefault().notify(wizard) == WizardDescriptor.FINISH_OPTION)
            NbPreferences.forModule(DiscoverTransformsAction.class).putBoolean("discoveryComplete", true);
        // The seeds are read however the dialog closed; a null value means no step stored seeds,
        // and the repository is then left untouched.
        TransformSeed[] seeds = (TransformSeed[])wizard.getProperty("allTransformSeeds");
        if(seeds != null)
        {
            try
            {
                TransformSeedRepository.getDefault().set(seeds);
            }
            catch(IOException ex)
            {
                // A failed save is only logged, and the action still returns normally.
                Exceptions.printStackTrace(ex);
            }
        }
    }

    @Override
    protected boolean asynchronous()
    {
        // Returning false makes performAction run on the thread that invoked the action rather
        // than in a background task.
        return false;
    }

    @Override
    protected String iconResource()
    {
        return "com/dalnono/elnero/transform/finder/DiscoverTransforms.png";
    }

    @Override
    public String getName()
    {
        return "Discover Transforms...";
    }

    @Override
    public HelpCtx getHelpCtx()
    {
        return HelpCtx.DEFAULT_HELP;
    }

    @Override
    public Component getToolbarPresenter()
    {
        Component c = super.getToolbarPresenter();
        // The text is set only when the presenter is an AbstractButton, so the button shows the
        // label next to its icon.
        if(c instanceof AbstractButton)
        {
            AbstractButton ab = (AbstractButton) c;
            ab.setText(getName());
        }
        return c;
    }
}
