/*
 * Imports transform seeds from an archive or from a file-system repository under a config root,
 * and adds the chosen ones to the default TransformSeedRepository. Both loaders pass their seed
 * list to createConfig, which uses the shared SeedExistInfo to mark as selected only the seeds not
 * reported as existing. applyConfig then adds each selected seed and returns how many there were.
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
 * Importing of Transform Seeds.
 */
public class SeedImporter extends ConfigImporter {
    private final SeedExistInfo existInfo = new SeedExistInfo();
    
    @Override
    public Config loadConfig(ElneroArchiveReader reader) throws IOException {
        List<TransformSeed> seeds = reader.readAll(new TransformSeedEntryFactory(), "Graph1");
        return createConfig(seeds, existInfo::exist);
    }

    @Override
    public Config loadPreviousConfig(FileObject configRoot) throws IOException {
        FSTransformSeedRepository oldRepository = new FSTransformSeedRepository(configRoot);
        TransformSeed[] allSeeds = oldRepository.getAll();
        List<TransformSeed> seeds = Arrays.asList(allSeeds);
        return createConfig(seeds, existInfo::exist);
    }
    
    /**
     * Keeps every seed the predicate rejects, so with 3 seeds of which 1 exists the SeedConfig
     * holds 3 in all and 2 selected. An empty input gives null rather than an empty config, while
     * a list whose seeds all exist still gives a config with nothing selected.
     */
    private Config createConfig(List<TransformSeed> seedsAll, Predicate<TransformSeed> exclude) {
        List<TransformSeed> seedsSelected = new ArrayList<>();
        for (TransformSeed seed : seedsAll) {
            if(!exclude.test(seed)) {
                seedsSelected.add(seed);
            }
        }
        if(seedsAll.size() > 0) {
            TransformSeed[] all = seedsAll.toArray(new TransformSeed[seedsAll.size()]);
            TransformSeed[] selected = seedsSelected.toArray(new TransformSeed[seedsSelected.size()]);
            return new SeedConfig(all, selected);
        }
        return null;
    }

    @Override
    public int applyConfig(Config config) {
        // The cast assumes the config came from createConfig here, so passing any other Config
        // type fails with a ClassCastException.
        SeedConfig seedConfig = (SeedConfig)config;
        for (TransformSeed seed : seedConfig.getSelected()) {
            TransformSeedRepository.getDefault().add(seed);
        }
        // The count is the length of the selection, not a value returned by the repository.
        return seedConfig.getSelected().length;
    }
}
