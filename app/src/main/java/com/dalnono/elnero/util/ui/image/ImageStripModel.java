package com.dalnono.elnero.util.ui.image;

import java.beans.PropertyChangeListener;

/**
 * Model for the images which must be displayed. Fires events on changes.
 */
public interface ImageStripModel
{
    /**
     * Indices from 0 to getImageCount() - 1 are passed to the other methods.
     */
    int getImageCount();
    
    /**
     * Native size of the image; the strip scales it down keeping this ratio.
     */
    int getWidth(int image);
    
    int getHeight(int image);
    
    Object getImage(int image);
    
    boolean isHighlight(int image);
    
    //on change of images or highlighted -> only on those changes
    void addPropertyChangeListener(PropertyChangeListener listener);
    
    void removePropertyChangeListener(PropertyChangeListener listener);
}
