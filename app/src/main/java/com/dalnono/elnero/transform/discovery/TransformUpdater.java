/*
 * Abstract contract for applying discovery results: removing missing transforms or servers,
 * updating servers from listings, merging listings for a hub seed under merging rules, and
 * deriving a listing array via getNew. getDefault prefers a Lookup-registered implementation and
 * otherwise falls back to DefaultTransformUpdater, so it never returns null.
 */
package com.dalnono.elnero.transform.discovery;

import com.dalnono.elnero.discovery.DiscoveryMergingRules;
import com.dalnono.elnero.seeds.api.HubSeedDescriptor;
import com.dalnono.elnero.transform.discovery.impl.DefaultTransformUpdater;

import java.io.IOException;

import org.openide.util.Lookup;

public abstract class TransformUpdater {
    public static TransformUpdater getDefault(){
        TransformUpdater updater = Lookup.getDefault().lookup(TransformUpdater.class);
        if(updater == null)
            updater = new DefaultTransformUpdater();
        return updater;
    }
    
    public abstract void removeMissing(TransformServerListing[] servers);
    public abstract void updateServers(TransformServerListing[] servers);
    public abstract void removeMissingServers(TransformServerReference[] servers);
    public abstract void update(HubSeedDescriptor seed, TransformServerListing[] listings, DiscoveryMergingRules mergeRules) throws IOException;
    public abstract TransformServerListing[] getNew(TransformServerListing[] listings, DiscoveryMergingRules mergeRules);
}
