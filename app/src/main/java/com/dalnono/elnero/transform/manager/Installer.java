/*
 * When the module is restored, a background thread named "Transform Warmup" loads all transform
 * seeds, every transform definition and all transform sets. Each count is logged at FINE, and the
 * loaded values are used for nothing else. Because the work is off the calling thread, restored()
 * returns at once, and the loads may still be running after startup goes on.
 */
package com.dalnono.elnero.transform.manager;

import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.descriptor.TransformRepositoryRegistry;
import com.dalnono.elnero.transform.descriptor.TransformSeed;
import com.dalnono.elnero.transform.descriptor.TransformSeedRepository;
import com.dalnono.elnero.transform.descriptor.TransformSetRepository;

import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.modules.ModuleInstall;

public class Installer extends ModuleInstall {
    private static final Logger LOG = Logger.getLogger(Installer.class.getName());

    @Override
    public void restored() {
        Thread t = new Thread(() -> {
            TransformSeed[] seeds = TransformSeedRepository.getDefault().getAll();
            LOG.log(Level.FINE, "{0} seeds loaded", seeds.length);

            // The predicate accepts every definition, so find returns all transforms from every
            // registered repository.
            Set<? extends TransformDefinition> transforms = TransformRepositoryRegistry.getDefault().find(ignored -> true);
            LOG.log(Level.FINE, "{0} transforms loaded", transforms.size());

            Set<?> sets = TransformSetRepository.getDefault().allSets();
            LOG.log(Level.FINE, "{0} sets loaded", sets.size());
        }, "Transform Warmup");
        t.start();
    }
}
