/*
 * Reads seeds from an archive or from a previous configuration folder, wraps them in a SeedConfig
 * with a preselected subset, and later adds the chosen seeds to the default
 * TransformSeedRepository. Both load paths share createConfig and differ only in the exclusion
 * test that decides preselection, and applyConfig takes the config returned by either.
 */
package com.dalnono.elnero.transform.manager.imex.seeds;

import com.dalnono.elnero.archive.mtz.ElneroArchiveReader;
import com.dalnono.elnero.importexport.Config;
import com.dalnono.elnero.importexport.ConfigImporter;
import com.dalnono.elnero.transform.descriptor.TransformSeed;
import com.dalnono.elnero.transform.descriptor.TransformSeedRepository;
import com.dalnono.elnero.transform.repository.FSTransformSeedRepository;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import org.openide.filesystems.FileObject;

/**
 * Registers the imported seeds with the TransformSeedRepository.
 *
 */
public class SeedImporter extends ConfigImporter {
    
    private final SeedExistInfo existInfo = new SeedExistInfo();

    public Config loadConfig(ElneroArchiveReader input) throws IOException {
        List<TransformSeed> seeds = input.readAll(new TransformSeedEntryFactory(), "Graph1");
        // Seeds whose URL is already in the repository start unselected.
        return createConfig(seeds, existInfo::exist);
    }

    @Override
    public Config loadPreviousConfig(FileObject previousConfigRoot) throws IOException {
        FSTransformSeedRepository seeds = new FSTransformSeedRepository(previousConfigRoot);
        TransformSeed[] all = seeds.getAll();
        List<TransformSeed> all2 = Arrays.asList(all);
        // From a previous configuration, only disabled seeds start unselected.
        return createConfig(all2, (ts) -> !ts.isEnabled());
    }

    /**
     * Example: three seeds where one matches exclude gives a config listing all three with two
     * selected, while an empty input list gives null rather than an empty config.
     */
    private Config createConfig(List<TransformSeed> seedsAll, Predicate<TransformSeed> exclude) {
        List<TransformSeed> seedsSelected = new ArrayList<>();
        for (TransformSeed seed : seedsAll) {
            if (!exclude.test(seed)) {
                seedsSelected.add(seed);
            }
        }

        if (seedsAll.size() > 0) {
            TransformSeed[] seedsAll2 = seedsAll.toArray(new TransformSeed[seedsAll.size()]);
            TransformSeed[] seedsSelected2 = seedsSelected.toArray(new TransformSeed[seedsSelected.size()]);
            return new SeedConfig(seedsAll2, seedsSelected2);
        } else {
            return null;
        }
    }

    @Override
    public int applyConfig(Config config) {
        SeedConfig seedConfig = (SeedConfig) config;
        for (TransformSeed seed : seedConfig.getSelected()) {
            TransformSeedRepository.getDefault().add(seed);
        }
        // Returns how many seeds were handed to the repository.
        return seedConfig.getSelected().length;
    }
}
