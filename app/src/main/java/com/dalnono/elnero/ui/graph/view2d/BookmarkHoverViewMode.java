package com.dalnono.elnero.ui.graph.view2d;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.ElneroEntity;

public class BookmarkHoverViewMode extends LabelHoverViewMode {

    public BookmarkHoverViewMode() {
        // Index 2 must match the label index used by BookmarkClickViewMode.
        super(2);
    }

    @Override
    protected boolean showIfEntityNotHovered(GraphID graphID, EntityID entityID, ElneroEntity entity) {
        // Bookmarked entities keep their label visible even when not hovered; a collection node
        // (null entity) never does.
        return entity != null && entity.getBookmarkValue() != null;
    }
}
