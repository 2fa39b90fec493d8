/*
 * Holds the list of selectable global inputs used by both import and export, and gives the full
 * list, the currently selected subset and a tree node for choosing among them. Preview nodes get
 * exist info so inputs already present are marked.
 */
package com.dalnono.elnero.tx.inputs.global.ui.imex;

import com.dalnono.elnero.importexport.Config;

import java.util.ArrayList;
import java.util.List;

import org.openide.nodes.Node;

class GlobalInputsConfig implements Config {
    private final List<SelectableGlobalInput> _inputs;

    public GlobalInputsConfig(List<SelectableGlobalInput> inputs) {
        // The list is kept as given, so flag changes made through the nodes on its items are seen
        // here.
        _inputs = inputs;
    }

    public List<SelectableGlobalInput> getSelectableGlobalInputs() {
        return _inputs;
    }

    public List<SelectableGlobalInput> getSelectedGlobalInputs() {
        // Rebuilt from the current flags on each call, so it reflects selections made since
        // construction.
        List<SelectableGlobalInput> selected = new ArrayList<SelectableGlobalInput>();
        for (SelectableGlobalInput input : _inputs) {
            if (input.isSelected()) {
                selected.add(input);
            }
        }
        return selected;
    }

    @Override
    public Node getConfigNode(boolean preview) {
        GlobalInputsExistInfo existInfo = preview ? new GlobalInputsExistInfo() : null;
        return new GlobalInputsConfigNode(this, existInfo);
    }

    @Override
    public int getPriority() {
        return 150;
    }
}
