/*
 * Reads global transform inputs out of an archive and puts a chosen collection of them into the
 * default repository. read unwraps each entry's input in archive order, and apply returns how many
 * inputs it put.
 */
package com.dalnono.elnero.tx.inputs.global.ui.imex;

import com.dalnono.elnero.archive.mtz.ElneroArchiveReader;
import com.dalnono.elnero.tx.inputs.global.registry.GlobalTransformInput;
import com.dalnono.elnero.tx.inputs.global.registry.GlobalTransformInputsRepository;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class GlobalInputsImporter {

    public List<GlobalTransformInput> read(ElneroArchiveReader ar) throws IOException {
        List<GlobalInputWrapper> inputWrappers = ar.readAll(new GlobalInputEntryFactory(), "Graph1");
        // An empty result returns the shared immutable empty list, so callers must not add to it.
        if (inputWrappers.isEmpty()) {
            return Collections.emptyList();
        } else {
            return getGlobalInputs(inputWrappers);
        }
    }

    public int apply(Collection<GlobalTransformInput> inputs) {
        GlobalTransformInputsRepository repo = GlobalTransformInputsRepository.getDefault();
        // Counts every put call, whatever the repository already held.
        int count = 0;
        for (GlobalTransformInput input : inputs) {
            repo.put(input);
            count++;
        }
        return count;
    }

    private List<GlobalTransformInput> getGlobalInputs(List<GlobalInputWrapper> inputWrappers) {
        List<GlobalTransformInput> inputs = new ArrayList<GlobalTransformInput>();
        for (GlobalInputWrapper input : inputWrappers) {
            inputs.add(input.getGlobalInput());
        }
        return inputs;
    }
}
