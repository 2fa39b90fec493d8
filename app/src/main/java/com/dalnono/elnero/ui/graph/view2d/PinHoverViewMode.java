package com.dalnono.elnero.ui.graph.view2d;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.ElneroEntity;

/**
 * Shows a node's pin label while the node is hovered; pinned entities keep it visible.
 */
public class PinHoverViewMode extends LabelHoverViewMode {

    public PinHoverViewMode() {
        // Index 1 must match the label index used by PinClickViewMode.
        super(1);
    }

    /**
     * The entity argument is unused; pinning is looked up by graph and entity ID only.
     */
    @Override
    protected boolean showIfEntityNotHovered(GraphID graphID, EntityID entityID, ElneroEntity entity) {
        return PinUtils.isPinned(graphID, entityID);
    }
}
