/*
 * Applies transform sets found during discovery from a hub seed. Untrimmed items are first cut
 * down to the transforms the hub item declares. Each set is then merged with a repository set of
 * the same name, keeping that set's non-hub transforms. The result goes into the default
 * TransformSetRepository through TransformSetImporter.applySets, after which empty sets are
 * removed, and printSets logs each stage at FINER.
 */
package com.dalnono.elnero.transform.manager.imex.sets;

import com.dalnono.elnero.discovery.DiscoveryContext;
import com.dalnono.elnero.discovery.DiscoveryProvider;
import com.dalnono.elnero.seeds.api.HubSeedDescriptor;
import com.dalnono.elnero.seeds.api.registry.HubSeedRegistry;
import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.descriptor.TransformSet;
import com.dalnono.elnero.transform.descriptor.TransformSetRepository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Applies discovered transform sets to the TransformSetRepository, trimmed to
 * the hub item's transforms and merged with existing sets of the same name.
 *
 * @see DiscoveryProvider
 *
 */
public class TransformSetDiscoveryProvider implements DiscoveryProvider<TransformSetsDiscoveryItems> {

    private static final Logger LOG = Logger.getLogger(TransformSetDiscoveryProvider.class.getName());

    @Override
    public void apply(TransformSetsDiscoveryItems info) {
        DiscoveryContext ctx = info.getContext();

        // Items built with the trimmed flag, as getNewAndMerged builds them, skip the trim and
        // merge so that it does not run twice.
        if (!info.isTrimmed()) {
            info = getNewAndMerged(info);
        }
        
        TransformSetImporter i = new TransformSetImporter();
        List<TransformSet> applied = info.getTransformSets();
        printSets(ctx, "sets applied", applied);
        i.applySets(applied);
        // Trimming can strip every transform from a set, so empty sets are dropped once all sets
        // are in.
        TransformSetRepository.getDefault().removeEmptySets();

        printSets(ctx, "sets after", TransformSetRepository.getDefault().allSets());
    }
    
    @Override
    public TransformSetsDiscoveryItems getNewAndMerged(TransformSetsDiscoveryItems info) {
        DiscoveryContext ctx = info.getContext();
        // Only the list is copied; the TransformSet objects in it are the ones held by info and
        // are changed in place by trimming and merging.
        List<TransformSet> trimmed = new ArrayList<>(info.getTransformSets());
        Set<String> hubTransformNames = getHubTransformNames(ctx);
        removeNonHubTransforms(hubTransformNames, trimmed);
        printSets(ctx, "sets trimmed", trimmed);
        List<TransformSet> newAndMerged = getNewAndMerged(hubTransformNames, trimmed);
        printSets(ctx, "sets new & merged", trimmed);
        return new TransformSetsDiscoveryItems(this, newAndMerged, ctx, true);
    }

    /**
     * A set with no repository entry of the same name is taken as is; otherwise it is merged with
     * that entry.
     */
    private List<TransformSet> getNewAndMerged(Set<String> hubTransformNames, List<TransformSet> sets) {
        List<TransformSet> newAndMerged = new ArrayList<>();
        TransformSetRepository repo = TransformSetRepository.getDefault();
        for (TransformSet newSet : sets) {
            TransformSet oldSet = repo.get(newSet.getName());
            final TransformSet mergedSet = oldSet == null ?
                    newSet : mergeSets(newSet, oldSet, hubTransformNames);

            if (mergedSet != null) {
                newAndMerged.add(mergedSet);
            }
        }
        return newAndMerged;
    }

    private Set<String> getHubTransformNames(DiscoveryContext ctx) {
        String seedUrl = ctx.getSeedUrl();
        HubSeedRegistry hubSeedReg = HubSeedRegistry.getDefault();
        HubSeedDescriptor d = hubSeedReg.getHubSeed(seedUrl);
        // Trimming needs the hub item for the context's seed URL, because without it there is no
        // transform list, so the method fails with IllegalStateException instead.
        if (d == null) {
            throw new IllegalStateException("Could not find hub item being discovered from: " + seedUrl);
        }
        Set<TransformDefinition> hubTransforms = hubSeedReg.getTransforms(d);
        Set<String> hubTransformNames = toNamesOnly(hubTransforms);
        LOG.log(Level.FINER, "hubTransforms = {0}", hubTransformNames);
        return hubTransformNames;
    }

    private void removeNonHubTransforms(Set<String> hubTransformNames, List<TransformSet> sets) {
        for (Iterator<TransformSet> itr = sets.iterator(); itr.hasNext();) {
            final TransformSet set = itr.next();
            retainTransforms(set, hubTransformNames);
        }
    }

    /**
     * Removes from the set every transform whose name is not in transforms, so a set can end up
     * empty.
     */
    private void retainTransforms(TransformSet set, Set<String> transforms) {
        // copy for-loop to avoid concurrency exception
        Set<String> setTransforms = new HashSet<>(set.getAllTransforms());

        for (String transform : setTransforms) {
            if (!transforms.contains(transform)) {
                set.removeTransform(transform);
            }
        }
    }

    /**
     * Example: repository set {A, X}, hub transforms {A, B} and trimmed new set {B}. The old set
     * minus the hub names is {X}, so the new set becomes {B, X}, and A is gone because the hub
     * list alone decides hub transforms. The new set is changed and returned.
     */
    private TransformSet mergeSets(TransformSet newSet, TransformSet oldSet, Set<String> hubTransformNames) {
        Set<String> oldTransforms = new LinkedHashSet<>(oldSet.getAllTransforms());
        oldTransforms.removeAll(hubTransformNames);
        newSet.addAllTransforms(oldTransforms);
        // The result stays custom only when both sets are custom, and a set that was clean before
        // the flag change is marked clean again.
        if (!oldSet.isCustom() || !newSet.isCustom()) {
            boolean dirty = newSet.isDirty();
            newSet.setCustom(false);
            if (!dirty) {
                newSet.markClean();
            }
        }
        return newSet;
    }

    private Set<String> toNamesOnly(Set<TransformDefinition> transforms) {
        Set<String> result = new HashSet<>(transforms.size());
        for (TransformDefinition transform : transforms) {
            result.add(transform.getName());
        }
        return result;
    }

    /**
     * The text is built only when FINER logging is on, so the loop costs nothing otherwise.
     */
    protected void printSets(final DiscoveryContext ctx, final String title, final Collection<TransformSet> sets) {
        if (LOG.isLoggable(Level.FINER)) {
            StringBuilder sb = new StringBuilder();
            sb.append(ctx.getSeedUrl()).append("\n");
            sb.append(title).append(" = {").append("\n");
            for (final TransformSet s : sets) {
                sb.append("  {").append("\n");
                sb.append("     name: ").append(s.getName()).append("\n");
                sb.append("     description: ").append(s.getDescription()).append("\n");
                sb.append("     custom: ").append(s.isCustom()).append("\n");
                sb.append("     transforms: ").append(s.getAllTransforms()).append("\n");
                sb.append("  },").append("\n");
            }
            sb.append("}").append("\n");
            LOG.finer(sb.toString());
        }
    }
}
