/*
 * Holds the mappings offered for export or import, each with its own check flag, and builds the
 * tree node that lets a user toggle them. The same SelectableMapping objects are shared with that
 * node tree, so checking a node changes what getSelectedMappings returns here.
 */
package com.dalnono.elnero.graph.table.ui.imex;

import com.dalnono.elnero.importexport.Config;

import java.util.ArrayList;
import java.util.List;

import org.openide.nodes.Node;

class MappingConfig implements Config{
    private final List<SelectableMapping> _mappings;

    public MappingConfig(List<SelectableMapping> mappings) {
        _mappings = mappings;
    }

    public List<SelectableMapping> getSelectableMappings() {
        return _mappings;
    }

    public List<SelectableMapping> getSelectedMappings() {
        List<SelectableMapping> mappings = new ArrayList<SelectableMapping>();
        for (SelectableMapping selectableMapping : _mappings) {
            if(selectableMapping.isSelected()){
                mappings.add(selectableMapping);
            }
        }
        return mappings;
    }
    
    @Override
    public Node getConfigNode(boolean showExistInfo) {
        // When markers are off, null is passed, so each MappingNode shows the plain mapping name
        // and keeps its checkbox enabled.
        MappingExistInfo existInfo = showExistInfo ? new MappingExistInfo() : null;
        return new MappingConfigNode(this, existInfo);
    }

    @Override
    public int getPriority() {
        return 140;
    }
}
