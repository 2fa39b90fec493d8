package com.dalnono.elnero.ui.graph.view2d;

/**
 * Class for holding the bookmark and hover status of a node label.
 *
 */
public class NodeLabelUserData {
    /**
     * Null means never set; the getters then return -1 and false.
     */
    private Integer _bookmarkIndex;
    private Boolean _hover;
    
    /**
     * Returns the label bookmark index.
     * @return the bookmark index, or -1 if not set
     */
    public int getBookmark(){
        // Returns -1 when no bookmark was ever set; nothing here checks that a stored value is
        // non-negative.
        return (_bookmarkIndex != null) ? _bookmarkIndex : -1;
    }
    
    /**
     * Sets the bookmark index for a label.
     * @param bookmarkIndex the value >= 0
     */
    public void setBookmark(int bookmarkIndex){
        _bookmarkIndex = bookmarkIndex;
    }
    
    /**
     * Returns the hover status for a label.
     * @return true if mouse is hovering over the label, false otherwise
     */
    public boolean isHover(){
        return (_hover != null) ? _hover : false;
    }
    
    /**
     * Sets the hover status of a label.
     * @param hover hover status
     */
    public void setHover(boolean hover){
        _hover = hover;
    }
}
