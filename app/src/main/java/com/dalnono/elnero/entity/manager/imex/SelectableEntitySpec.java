/*
 * Pairs an entity spec with a mutable selected flag used by the import/export tree and config.
 */
package com.dalnono.elnero.entity.manager.imex;

import com.dalnono.elnero.entity.api.ElneroEntitySpec;

public class SelectableEntitySpec {
    private ElneroEntitySpec _entitySpec;
    private boolean _selected;

    public SelectableEntitySpec(ElneroEntitySpec entitySpec, boolean selected) {
        _entitySpec = entitySpec;
        _selected = selected;
    }

    public ElneroEntitySpec getEntitySpec() {
        return _entitySpec;
    }

    public boolean isSelected() {
        return _selected;
    }

    public void setSelected(boolean selected) {
        _selected = selected;
    }
}
