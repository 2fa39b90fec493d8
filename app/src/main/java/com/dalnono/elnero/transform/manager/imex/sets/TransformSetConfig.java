/*
 * Holds the full array of transform sets offered for import or export and the chosen subset, and
 * builds the check-box node tree that shows them. TransformSetImporter creates it with a computed
 * selection, and TransformSetExporter creates it with every set selected.
 */
package com.dalnono.elnero.transform.manager.imex.sets;

import com.dalnono.elnero.importexport.BasicArrayConfig;
import com.dalnono.elnero.transform.descriptor.TransformSet;

import java.util.List;

import org.openide.nodes.Node;

/**
 * Used to display sets and select a subset for import/export.
 *
 * @see BasicArrayConfig
 *
 */
class TransformSetConfig extends BasicArrayConfig<TransformSet> {
    /**
     * Uses the same array for both lists, so every set starts selected, which TransformSetExporter
     * relies on.
     */
    TransformSetConfig(TransformSet[] sets) {
        this(sets, sets);

    }

    TransformSetConfig(TransformSet[] sets, TransformSet[] selectedSets) {
        setAll(sets);
        setSelected(selectedSets);
    }

    /**
     * Without exist info the set nodes get a null checker.
     */
    @Override
    public Node getConfigNode(boolean showExistInfo) {
        TransformSetExistInfo existInfo;
        if (showExistInfo) {
            existInfo = new TransformSetExistInfo();
        } else {
            existInfo = null;
        }
        return new TransformSetConfigNode(this, existInfo);
    }

    @Override
    public int getPriority() {
        return 40;
    }

    @Override
    protected TransformSet nodeToType(Node node) {
        return node.getLookup().lookup(TransformSet.class);
    }

    @Override
    protected TransformSet[] listToArray(List<TransformSet> list) {
        return list.toArray(new TransformSet[list.size()]);
    }
}
