/*
 * Filter that keeps bookmarked entities: with no index set it keeps any entity whose bookmark is 0
 * or above; otherwise it keeps only those whose bookmark equals the validated index.
 */
package com.dalnono.elnero.automation.actions;

import com.dalnono.elnero.bookmarks.ui.BookmarkFactory;
import com.dalnono.elnero.core.ElneroEntity;

class BookmarkedFilter extends FilterSupport {
    public BookmarkedFilter() {
        super("bookmarked", false);
    }

    @Override
    protected boolean matches(ElneroEntity entity) {
        Integer index = (Integer) getValueOrProperty("index", null);
        if(index == null) {
            return entity.getBookmark() >= 0;
        }
        
        int bookmark = BookmarkFactory.getDefault().getValid(index);
        return entity.getBookmark() == bookmark;
    }
}
