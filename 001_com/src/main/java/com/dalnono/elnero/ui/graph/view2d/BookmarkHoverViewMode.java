package com.dalnono.elnero.ui.graph.view2d;

import com.dalnono.elnero.core.ElneroEntity;

public class BookmarkHoverViewMode extends LabelHoverViewMode {

    public BookmarkHoverViewMode() {
        // Index 2 must match the label index used by BookmarkClickViewMode.
        super(2);
    }

    @Override
    protected boolean showIfEntityNotHovered(ElneroEntity entity) {
        // Bookmarked entities keep their label visible even when not hovered.
        return entity.getBookmark() != null;
    }
}
