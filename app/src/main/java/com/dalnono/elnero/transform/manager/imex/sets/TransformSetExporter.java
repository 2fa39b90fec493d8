/*
 * Offers every set in the default TransformSetRepository for export, all initially selected, and
 * writes each selected set into the archive as a TransformSetEntry. getCurrentConfig supplies the
 * config that saveConfig later receives.
 */
package com.dalnono.elnero.transform.manager.imex.sets;

import com.dalnono.elnero.archive.mtz.ElneroArchiveWriter;
import com.dalnono.elnero.importexport.Config;
import com.dalnono.elnero.importexport.ConfigExporter;
import com.dalnono.elnero.transform.descriptor.TransformSet;
import com.dalnono.elnero.transform.descriptor.TransformSetRepository;
import com.dalnono.elnero.util.FileUtilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Set;

/**
 * Export the selected sets from TransformSetRepository as archive entries.
 *
 */
public class TransformSetExporter extends ConfigExporter {
    @Override
    public Config getCurrentConfig() {
        Set<TransformSet> sets = TransformSetRepository.getDefault().allSets();

        // An empty repository yields null instead of a config.
        if (sets.size() > 0) {
            TransformSet[] setArray = sets.toArray(new TransformSet[sets.size()]);
            return new TransformSetConfig(setArray);
        } else {
            return null;
        }
    }

    @Override
    public int saveConfig(ElneroArchiveWriter output, Config config) throws IOException {
        TransformSetConfig setConfig = (TransformSetConfig) config;
        TransformSet[] sets = setConfig.getSelected();

        ArrayList<String> names = new ArrayList<>(sets.length);
        for (TransformSet set : sets) {
            // Each file name is made unique against the names already used in this export, so two
            // sets with the same name still get separate entries.
            String uniqueFilename = FileUtilities.createUniqueLegalFilename(names, set.getName());
            names.add(uniqueFilename);
            output.write(new TransformSetEntry(set, uniqueFilename));
        }
        return sets.length;
    }
}
