/*
 * Abstract installer for hub items, found through the global Lookup; getDefault returns the
 * registered implementation, or null when none is registered.
 */
package com.dalnono.elnero.seeds.api;

import com.dalnono.elnero.transform.descriptor.TransformSeed;

import java.util.List;

import org.openide.util.Lookup;

public abstract class HubSeedInstaller
{
    public static HubSeedInstaller getDefault()
    {
        return Lookup.getDefault().lookup(HubSeedInstaller.class);
    }
    
    public abstract boolean install(HubSeedDescriptor sd, List<TransformSeed> seeds);

    public abstract void uninstall(HubSeedDescriptor sd);

    public abstract void updateInstalled(TransformSeed[] seeds);

    public abstract void uninstallAll();
}
