/*
 * Holds the full array of transform seeds offered for import or export and the chosen subset, and
 * builds the check-box node tree that shows them. SeedImporter creates it with a computed
 * selection, and the seed nodes in that tree then edit the selection through select and unselect.
 */
package com.dalnono.elnero.transform.manager.imex.seeds;

import com.dalnono.elnero.importexport.BasicArrayConfig;
import com.dalnono.elnero.transform.descriptor.TransformSeed;

import java.util.List;

import org.openide.nodes.Node;

/**
 * Used to display seeds and select a subset for import/export.
 *
 * @see BasicArrayConfig
 *
 */
public class SeedConfig extends BasicArrayConfig<TransformSeed> {
    /**
     * Passes the same array as both lists, so every seed starts selected.
     */
    SeedConfig(TransformSeed[] seeds) {
        this(seeds, seeds);
    }

    SeedConfig(TransformSeed[] seeds, TransformSeed[] selectedSeeds) {
        setAll(seeds);
        setSelected(selectedSeeds);
    }

    /**
     * Passing false yields a null exist checker, so the seed nodes show their plain display names.
     */
    @Override
    public Node getConfigNode(boolean showExistInfo) {
        SeedExistInfo existInfo;
        if (showExistInfo) {
            existInfo = new SeedExistInfo();
        } else {
            existInfo = null;
        }
        return new SeedConfigNode(this, existInfo);
    }

    @Override
    public int getPriority() {
        return 10;
    }

    @Override
    protected TransformSeed nodeToType(Node node) {
        return node.getLookup().lookup(TransformSeed.class);
    }

    @Override
    protected TransformSeed[] listToArray(List<TransformSeed> list) {
        return list.toArray(new TransformSeed[list.size()]);
    }
}
