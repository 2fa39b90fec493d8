/*
 * Loads transform sets from an archive or from a previous configuration folder into a
 * TransformSetConfig, and puts the selected ones into the default TransformSetRepository. Both
 * load paths go through createConfig, which preselects only the sets whose name is not yet in the
 * repository. applySets is public so TransformSetDiscoveryProvider can put sets without a config.
 */
package com.dalnono.elnero.transform.manager.imex.sets;

import com.dalnono.elnero.archive.mtz.ElneroArchiveReader;
import com.dalnono.elnero.importexport.Config;
import com.dalnono.elnero.importexport.ConfigImporter;
import com.dalnono.elnero.transform.descriptor.TransformSet;
import com.dalnono.elnero.transform.descriptor.TransformSetRepository;
import com.dalnono.elnero.transform.repository.FSTransformSetRepository;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.openide.filesystems.FileObject;

/**
 * Registers the imported sets with the TransformSetRepository.
 *
 *
 */
public class TransformSetImporter extends ConfigImporter {
    
    @Override
    public Config loadConfig(ElneroArchiveReader input) throws IOException {
        List<TransformSet> sets = readSets(input);
        return createConfig(sets);
    }

    @Override
    public Config loadPreviousConfig(FileObject previousConfigRoot) throws IOException {
        FSTransformSetRepository sets = new FSTransformSetRepository(previousConfigRoot);
        Set<TransformSet> all = sets.allSets();
        return createConfig(all);
    }

    public List<TransformSet> readSets(ElneroArchiveReader input) throws IOException {
        return input.readAll(new TransformSetEntryFactory(), "Graph1");
    }

    /**
     * Example: sets P and Q, with P already in the repository, give a config listing both with
     * only Q selected, while an empty collection gives null.
     */
    private Config createConfig(Collection<TransformSet> sets) {
        List<TransformSet> setsSelected = new ArrayList<>();
        TransformSetExistInfo existInfo = new TransformSetExistInfo();
        for (TransformSet set : sets) {
            if (!existInfo.exist(set)) {
                setsSelected.add(set);
            }
        }
        if (sets.size() > 0) {
            TransformSet[] setArray = sets.toArray(new TransformSet[sets.size()]);
            TransformSet[] setArraySelected = setsSelected.toArray(new TransformSet[setsSelected.size()]);
            return new TransformSetConfig(setArray, setArraySelected);
        } else {
            return null;
        }
    }

    @Override
    public int applyConfig(Config config) {
        TransformSetConfig setConfig = (TransformSetConfig) config;
        TransformSet[] sets = setConfig.getSelected();
        // Returns the number of sets handed to the repository.
        applySets(Arrays.asList(sets));
        return sets.length;
    }

    /**
     * Puts each set into the repository in iteration order, with no name check done here.
     */
    public void applySets(Collection<TransformSet> sets) {
        TransformSetRepository r = TransformSetRepository.getDefault();
        for (TransformSet tranformSet : sets) {
            r.put(tranformSet);
        }
    }
}
