package com.dalnono.elnero.transform.finder.wizard;

import com.dalnono.elnero.transform.discovery.DiscoveryException;
import com.dalnono.elnero.transform.discovery.DiscoveryResult;
import com.dalnono.elnero.transform.discovery.TransformServerListing;

import org.netbeans.api.progress.ProgressHandle;
import org.openide.WizardDescriptor;
import org.openide.util.ImageUtilities;

/**
 * The licence wizard's fetch step for the data sources chosen on the page before; it keeps what
 * is installed already (nothing is removed as missing).
 */
class InitialUpdateController extends UpdateTransformsFetchController {

    InitialUpdateController() {
        setName("Download");
        setDescription("Fetch Transforms");
        // The image path is not translated.
        setImage(ImageUtilities.loadImage("com/dalnono/elnero/transform/finder/wizard/TransformSeed48.png")); // NOI18N
    }

    @Override
    protected DiscoveryResult<TransformServerListing> doProcessing(WizardDescriptor wizard, ProgressHandle progress) throws DiscoveryException {
        // Set before the inherited fetch reads it, overriding any earlier page, so installed items
        // missing from the listing are kept.
        wizard.putProperty("removeMissing", Boolean.FALSE);
        return super.doProcessing(wizard, progress);
    }
}
