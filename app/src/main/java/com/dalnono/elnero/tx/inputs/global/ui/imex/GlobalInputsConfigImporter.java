/*
 * Connects global inputs to the import flow. It loads them from an archive or a previous settings
 * folder, turns them into a selectable config, and puts the chosen ones into the default
 * repository. Both loaders share createConfig, which pre-selects only inputs not already present
 * and returns null when there is nothing to import.
 */
package com.dalnono.elnero.tx.inputs.global.ui.imex;

import com.dalnono.elnero.archive.mtz.ElneroArchiveReader;
import com.dalnono.elnero.importexport.Config;
import com.dalnono.elnero.importexport.ConfigImporter;
import com.dalnono.elnero.tx.inputs.global.registry.DefaultGlobalTransformInputsRepository;
import com.dalnono.elnero.tx.inputs.global.registry.GlobalTransformInput;
import com.dalnono.elnero.tx.inputs.global.registry.GlobalTransformInputsRepository;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.openide.filesystems.FileObject;

public class GlobalInputsConfigImporter extends ConfigImporter {
    @Override
    public Config loadConfig(ElneroArchiveReader ar) throws IOException {
        GlobalInputsImporter reader = new GlobalInputsImporter();
        return createConfig(reader.read(ar));
    }

    @Override
    public Config loadPreviousConfig(FileObject folder) throws IOException {
        GlobalTransformInputsRepository repository = new DefaultGlobalTransformInputsRepository(folder);
        // Copied into an ArrayList so createConfig receives a List.
        List<GlobalTransformInput> previousInputs = new ArrayList<>(repository.getAll());

        return createConfig(previousInputs);
    }

    private Config createConfig(List<GlobalTransformInput> previousInputs) {
        // An empty list yields null rather than an empty config.
        if (!previousInputs.isEmpty()) {
            List<SelectableGlobalInput> previousSelectable = Util.createSelectables(previousInputs);
            GlobalInputsExistInfo existInfo = new GlobalInputsExistInfo();
            for (SelectableGlobalInput i : previousSelectable) {
                // Inputs that already exist start unchecked and new ones checked, so by default
                // only new inputs are put into the repository.
                i.setSelected(!existInfo.exist(i.getGlobalInput()));
            }

            return new GlobalInputsConfig(previousSelectable);
        }
        return null;
    }

    @Override
    public int applyConfig(Config config) {
        GlobalInputsImporter importer = new GlobalInputsImporter();
        // Expects the GlobalInputsConfig built by createConfig; any other Config type throws
        // ClassCastException here.
        GlobalInputsConfig inputsConfig = (GlobalInputsConfig) config;
        // The set collapses equal inputs, so the count returned by apply is over distinct inputs.
        Set<GlobalTransformInput> selectedInfos = new HashSet<>();
        List<SelectableGlobalInput> selected = inputsConfig.getSelectedGlobalInputs();
        for (SelectableGlobalInput global : selected) {
            selectedInfos.add(global.getGlobalInput());
        }
        return importer.apply(selectedInfos);
    }
}
