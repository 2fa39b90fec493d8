/*
 * Discovers transform sets in an archive linked to a hub seed and applies them to the default
 * TransformSetRepository. read loads the sets through TransformSetImporter and marks them
 * untrimmed. apply first trims and merges them through getNewAndMerged unless that already
 * happened. It then imports them and deletes any set left with no transforms. Trimming keeps only
 * the transforms the hub seed at the context's seed URL defines. Merging adds back those
 * transforms of a same-named set already in the repository that the hub does not define. printSets
 * logs snapshots at each stage at FINER level.
 */
package com.dalnono.elnero.transform.manager.imex.sets;

import com.dalnono.elnero.archive.mtz.ElneroArchiveReader;
import com.dalnono.elnero.archive.mtz.discover.DiscoveryContext;
import com.dalnono.elnero.archive.mtz.discover.MtzDiscoveryItems;
import com.dalnono.elnero.archive.mtz.discover.MtzDiscoveryProvider;
import com.dalnono.elnero.seeds.api.HubSeedDescriptor;
import com.dalnono.elnero.seeds.api.registry.HubSeedRegistry;
import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.descriptor.TransformSet;
import com.dalnono.elnero.transform.descriptor.TransformSetRepository;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TransformSetDiscoveryProvider extends MtzDiscoveryProvider<TransformSetDiscoveryProvider.TransformSets> {

    private static final Logger LOG = Logger.getLogger(TransformSetDiscoveryProvider.class.getName());

    /**
     * The result is flagged untrimmed, so a later apply knows it must still filter against the hub
     * seed.
     */
    @Override
    public TransformSets read(DiscoveryContext ctx, ElneroArchiveReader reader) throws IOException {
        TransformSetImporter importer = new TransformSetImporter();
        List<TransformSet> sets = importer.readSets(reader);
        printSets(ctx, "sets before", TransformSetRepository.getDefault().allSets());
        printSets(ctx, "sets read", sets);
        return new TransformSets(sets, ctx, false);
    }
    
    @Override
    public void apply(TransformSets sets) {
        DiscoveryContext ctx = sets.getContext();
        // The trimmed flag stops a second trim and merge when the caller has already passed the
        // items through getNewAndMerged.
        if(!sets.isTrimmed()){
            sets = getNewAndMerged(sets);
        }
        
        TransformSetImporter importer = new TransformSetImporter();
        List<TransformSet> newSets = sets.getTransformSets();
        printSets(ctx, "sets applied", newSets);
        importer.applySets(newSets);
        // This runs after applySets, so a set that trimming emptied is first written and then
        // removed from the repository by name.
        removeEmptySets(newSets);
        printSets(ctx, "sets after", TransformSetRepository.getDefault().allSets());
    }

    /**
     * Only the list is copied; removeNonHubTransforms and mergeSets change the TransformSet
     * objects themselves, so the sets inside the passed items are changed too. The result is
     * flagged trimmed.
     */
    @Override
    public TransformSets getNewAndMerged(TransformSets items) {
        DiscoveryContext ctx = items.getContext();
        List<TransformSet> sets = new ArrayList<>(items.getTransformSets());
        // transforms in hub seed
        Set<String> transforms = getHubTransformNames(ctx);
        removeNonHubTransforms(transforms, sets);
        printSets(ctx, "sets trimmed", sets);
        // create final sets
        List<TransformSet> newSets = getNewAndMerged(transforms, sets);
        printSets(ctx, "sets new & merged", sets);
        return new TransformSets(newSets, ctx, true);
    }

    /**
     * A set with no same-named set in the repository is used as it stands, and otherwise it is
     * merged with the stored one.
     */
    private List<TransformSet> getNewAndMerged(Set<String> transforms, List<TransformSet> sets) {
        List<TransformSet> newSets = new ArrayList<>();
        TransformSetRepository repo = TransformSetRepository.getDefault();
        for (TransformSet set : sets) {
            TransformSet oldSet = repo.get(set.getName());
            TransformSet newSet = oldSet == null ?
                    set :
                    mergeSets(set, oldSet, transforms);
            if(newSet != null) {
                newSets.add(newSet);
            }
        }
        return newSets;
    }

    /**
     * Throws IllegalStateException when the registry has no hub seed for the context's URL, which
     * aborts the whole trim.
     */
    private Set<String> getHubTransformNames(DiscoveryContext ctx) {
        String seedUrl = ctx.getSeedUrl();
        HubSeedRegistry hubRegistry = HubSeedRegistry.getDefault();
        HubSeedDescriptor hubSeed = hubRegistry.getHubSeed(seedUrl);
        if(hubSeed == null){
            throw new IllegalStateException("Could not find hub item being discovered from: " + seedUrl);
        }
        Set<TransformDefinition> hubInfoTransforms = hubRegistry.getTransforms(hubSeed);
        Set<String> hubTransforms = toNamesOnly(hubInfoTransforms);// for faster lookups
        LOG.log(Level.FINER, "hubTransforms = {0}", hubTransforms);
        return hubTransforms;
    }

    private void removeNonHubTransforms(Set<String> hubTransforms, List<TransformSet> sets) {
        Iterator<TransformSet> itr = sets.iterator();
        while (itr.hasNext()) {
            TransformSet set = itr.next();
            retainTransforms(set, hubTransforms);
        }
    }

    /**
     * The loop runs over a copy of the names, so the removeTransform calls do not change the
     * collection being iterated.
     */
    private void retainTransforms(TransformSet set, Set<String> hubTransforms) {
        Set<String> setTransforms = new HashSet<>(set.getAllTransforms());
        for (String setTransform : setTransforms) {
            if (!hubTransforms.contains(setTransform)) {
                set.removeTransform(setTransform);
            }
        }
    }
    
    /**
     * Example: hub transforms {a, b}, new set {a}, old set {a, b, c}. Old minus hub is {c}, so the
     * new set becomes {a, c}. b is dropped because the hub defines it and the new set no longer
     * lists it. The LinkedHashSet keeps the old set's order for the transforms added back.
     */
    private TransformSet mergeSets(TransformSet newSet, TransformSet oldSet, Set<String> transforms) {
        Set<String> oldTransforms = new LinkedHashSet<>(oldSet.getAllTransforms());
        oldTransforms.removeAll(transforms);
        newSet.addAllTransforms(oldTransforms);
        return newSet;
    }
    
    private void removeEmptySets(List<TransformSet> newSets) {
        for (TransformSet newSet : newSets) {
            if(newSet.getAllTransforms().isEmpty()) {
                TransformSetRepository.getDefault().remove(newSet.getName());
            }
        }
    }
    
    private Set<String> toNamesOnly(Set<TransformDefinition> transforms) {
        Set<String> names = new HashSet<>(transforms.size());
        for (TransformDefinition transform : transforms) {
            names.add(transform.getName());
        }
        return names;
    }

    /**
     * The text is built only when FINER is enabled, so at normal levels logging costs a single
     * level check.
     */
    private void printSets(DiscoveryContext ctx, String title, Collection<TransformSet> sets) {
        if (LOG.isLoggable(Level.FINER)) {
            StringBuilder sb = new StringBuilder();
            sb.append(ctx.getSeedUrl()).append("\n");
            sb.append(title).append(" = {\n");
            for (TransformSet set : sets) {
                sb.append("  {").append("\n");
                sb.append("     name: ").append(set.getName()).append("\n");
                sb.append("     description: ").append(set.getDescription()).append("\n");
                sb.append("     transforms: ").append(set.getAllTransforms()).append("\n");
                sb.append("  },").append("\n");
            }
            sb.append("}\n");
            LOG.finer(sb.toString());
        }
    }
    
    /**
     * Holds the discovered sets together with whether they have been trimmed. getTransformSets
     * gives a read-only view, and size counts sets, not transforms.
     */
    public class TransformSets extends MtzDiscoveryItems {
        private final List<TransformSet> _sets;
        private final boolean _trimmed;

        public TransformSets(List<TransformSet> transformSets, DiscoveryContext context, boolean trimmed) {
            super(TransformSetDiscoveryProvider.this, context);
            _sets = transformSets;
            _trimmed = trimmed;
        }
        
        @Override
        public String getDescription() {
            return "Transform Sets";
        }

        public List<TransformSet> getTransformSets() {
            return Collections.unmodifiableList(_sets);
        }
        
        public boolean isTrimmed() {
            return _trimmed;
        }

        @Override
        public int size() {
            return _sets.size();
        }
    }
}
