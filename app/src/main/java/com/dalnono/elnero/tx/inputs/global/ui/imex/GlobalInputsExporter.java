/*
 * Exports global transform inputs. It builds a config listing every input in the default
 * repository, all pre-selected and sorted by display name, then writes each selected input as its
 * own archive entry. File names come from descriptor names with illegal characters replaced, and
 * are made unique within one export.
 */
package com.dalnono.elnero.tx.inputs.global.ui.imex;

import com.dalnono.elnero.archive.mtz.ElneroArchiveWriter;
import com.dalnono.elnero.importexport.Config;
import com.dalnono.elnero.importexport.ConfigExporter;
import com.dalnono.elnero.tx.inputs.global.registry.GlobalTransformInput;
import com.dalnono.elnero.tx.inputs.global.registry.GlobalTransformInputsRepository;
import com.dalnono.elnero.util.FileUtilities;
import com.dalnono.elnero.util.StringUtilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class GlobalInputsExporter extends ConfigExporter {
    @Override
    public Config getCurrentConfig() {
        GlobalTransformInputsRepository repo = GlobalTransformInputsRepository.getDefault();
        Collection<GlobalTransformInput> inputs = repo.getAll();
        if (!inputs.isEmpty()) {
            return new GlobalInputsConfig(Util.createSelectables(inputs));
        }
        // Null signals that there is nothing to export.
        return null;
    }

    @Override
    public int saveConfig(ElneroArchiveWriter aw, Config config) throws IOException {
        GlobalInputsConfig inputsConfig = (GlobalInputsConfig) config;
        List<String> names = new ArrayList<>();
        for (SelectableGlobalInput input : inputsConfig.getSelectedGlobalInputs()) {
            if (input.isSelected()) {
                GlobalTransformInput globalInput = input.getGlobalInput();
                String fileName = getFileName(globalInput, names);
                aw.write(new GlobalInputEntry(new GlobalInputWrapper(fileName, globalInput)));
            }
        }
        // names gets one entry per written input, so its size is the number of entries written.
        return names.size();
    }

    private String getFileName(GlobalTransformInput input, List<String> names) {
        String name = input.getDescriptor().getName();
        String fileName = FileUtilities.replaceIllegalChars(name);
        // Uniqueness is checked only against names used earlier in this same save, so two inputs
        // whose names clean to the same string get distinct files.
        fileName = StringUtilities.createUniqueString(names, fileName);
        names.add(fileName);
        return fileName;
    }
}
