package com.dalnono.elnero.transform.finder.wizard;

import org.openide.util.ImageUtilities;

/**
 * The licence wizard's install step for the fetched data sources.
 */
class InstallInitialTransformsController extends UpdateTransformsInstallController {

    /**
     * Only the name, description and image differ from the update install step; the installing
     * itself is inherited.
     */
    InstallInitialTransformsController() {
        setName("Install");
        setDescription("Install Transforms and Entities");
        setImage(ImageUtilities.loadImage("com/dalnono/elnero/transform/finder/wizard/TransformSeed48.png")); // NOI18N
    }
}
