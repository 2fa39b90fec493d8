package com.dalnono.elnero.util.ui.image;

import com.dalnono.elnero.util.ImageCallback;

import java.awt.Graphics;

/**
 * TODO: relies on accurate getWidth / getHeight of model... alternative: use straight.
 * How would it know of changes?
 * 
 * TODO: paint empty or paint loading (given as option)
 */
public interface ImageStripRenderer
{ 
    //repaint
    void paint(Graphics g, Object image, int width, int height);
    
    /**
     * Called before paint for highlighted, non-hovered images, at full rectangle size with the
     * margin included.
     */
    void paintHighlight(Graphics g, Object image, int width, int height);
    
    /**
     * Called when no image rectangle is visible, including before the first layout.
     */
    void paintEmpty(Graphics g, int width, int height);
    
    //for repaint onchange
    void setCallback(ImageCallback callback);
}
