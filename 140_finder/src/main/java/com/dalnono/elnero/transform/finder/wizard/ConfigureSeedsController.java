/*
 * Wizard step for editing discovery seeds. It loads every seed from "allTransformSeeds" into a
 * ConfigureSeedsControl. On leaving the step, it writes the full edited list back under that key
 * and only the enabled seeds under "transformSeeds".
 */
package com.dalnono.elnero.transform.finder.wizard;

import com.dalnono.elnero.transform.descriptor.TransformSeed;
import com.dalnono.elnero.util.ui.dialog.ValidatingController;

import java.util.ArrayList;

import org.openide.WizardDescriptor;

class ConfigureSeedsController extends ValidatingController<ConfigureSeedsControl>
{
    public ConfigureSeedsController()
    {
    }

    @Override
    protected ConfigureSeedsControl createComponent()
    {
        return new ConfigureSeedsControl();
    }

    @Override
    protected void readSettings(WizardDescriptor wizard)
    {
        TransformSeed[] seeds = (TransformSeed[]) wizard.getProperty("allTransformSeeds");
        component().setSeeds(seeds);
    }

    @Override
    protected void storeSettings(WizardDescriptor wizard)
    {
        // Pending edits in the control are committed before the seeds are read back.
        component().updateSeeds();
        TransformSeed[] allSeeds = component().getSeeds();
        ArrayList<TransformSeed> seeds = new ArrayList<TransformSeed>();
        for(TransformSeed seed : allSeeds)
        {
            if(seed.isEnabled())
                seeds.add(seed);
        }
        // Disabled seeds stay in the full list, so they are not dropped when
        // DiscoverTransformsAction saves this property to the repository.
        wizard.putProperty("allTransformSeeds", allSeeds);
        wizard.putProperty("transformSeeds", seeds.toArray(new TransformSeed[seeds.size()]));
    }
}
