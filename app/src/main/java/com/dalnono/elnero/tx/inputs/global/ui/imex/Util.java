/*
 * Turns global transform inputs into selectables, all selected and sorted by display name through
 * SelectableGlobalInput's ordering. Callers that need other initial states reset the flags
 * afterwards.
 */
package com.dalnono.elnero.tx.inputs.global.ui.imex;

import com.dalnono.elnero.tx.inputs.global.registry.GlobalTransformInput;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

class Util {
    public static List<SelectableGlobalInput> createSelectables(Collection<? extends GlobalTransformInput> inputs) {
        List<SelectableGlobalInput> selectables = new ArrayList<>();
        for (GlobalTransformInput input : inputs) {
            selectables.add(new SelectableGlobalInput(input, true));
        }
        Collections.sort(selectables);
        return selectables;
    }

}
