/*
 * A mutable selection flag paired with a global transform input. It is shared by the config, the
 * tree node and the importer/exporter, so a checkbox change is seen by whoever reads the selection
 * later. Instances order by descriptor display name.
 */
package com.dalnono.elnero.tx.inputs.global.ui.imex;

import com.dalnono.elnero.tx.inputs.global.registry.GlobalTransformInput;

public class SelectableGlobalInput implements Comparable<SelectableGlobalInput> {
    private final GlobalTransformInput _input;
    private boolean _selected;

    public SelectableGlobalInput(GlobalTransformInput input, boolean selected) {
        _input = input;
        _selected = selected;
    }

    public GlobalTransformInput getGlobalInput() {
        return _input;
    }

    public boolean isSelected() {
        return _selected;
    }

    public void setSelected(boolean selected) {
        _selected = selected;
    }

    @Override
    public int compareTo(SelectableGlobalInput t) {
        // A plain String comparison, so it is case-sensitive and "Zeta" sorts before "alpha".
        return _input.getDescriptor().getDisplayName().compareTo(t.getGlobalInput().getDescriptor().getDisplayName());
    }
}
