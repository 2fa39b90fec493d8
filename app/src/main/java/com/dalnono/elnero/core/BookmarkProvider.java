/*
 * Declares a bookmark that is held as a nullable Integer and also read as an int, with listeners
 * notified under PROP_BOOKMARK.
 */
package com.dalnono.elnero.core;

import java.beans.PropertyChangeListener;

public interface BookmarkProvider
{
    public static final String PROP_BOOKMARK = "bookmarkChanged";
    
    Integer getBookmarkValue();
    
    int getBookmark();
    
    void setBookmark(Integer b);
    
    void addBookmarkListener(PropertyChangeListener l);
    
    void removeBookmarkListener(PropertyChangeListener l);
}
