package com.dalnono.elnero.automation.actions;

/**
 * Removes the bookmark from payload entities and passes the payload on unchanged.
 */
class ClearBookmarkAction extends BookmarkAction {
    public ClearBookmarkAction() {
        super("clearBookmark");
    }

    /**
     * -1 is the "no bookmark" index.
     */
    @Override
    protected int getIndex() {
        return -1;
    }

    @Override
    protected boolean isOverwrite() {
        // Overwrite is on, so the -1 index replaces a bookmark already present on an entity.
        return true;
    }
}
