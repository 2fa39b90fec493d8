/*
 * Offers a definition to each settings updater in the default Lookup until one reports it has
 * handled it.
 */
package com.dalnono.elnero.transform.gen;

import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.util.Args;

import org.openide.util.Lookup;

public class TransformSourceTransformSettings {

    public static void updateSettings(TransformDefinition transform){
        Args.notNull(transform, "transform");

        for (TransformSourceSettingsUpdater updater : Lookup.getDefault().lookupAll(TransformSourceSettingsUpdater.class)) {
            // Returning true stops the loop; if no updater returns true, nothing happens.
            if (updater.updateSettings(transform)) {
                return;
            }
        }
    }

}
