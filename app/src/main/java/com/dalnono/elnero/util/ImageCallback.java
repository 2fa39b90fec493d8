package com.dalnono.elnero.util;

import java.awt.Image;

import javax.swing.ImageIcon;

/**
 * imageReady is the only abstract method, so a lambda works. By default failures are ignored and
 * needAwtThread returns true.
 */
@FunctionalInterface
public interface ImageCallback {
    /**
     * Called when the image is ready.
     */
    void imageReady(Image image);
    
    /**
     * Called when loading the image failed.
     */
    default void imageFailed(Exception ex) {
    }
    
    /**
     * @return whether the callback should be done from AWT thread
     */
    default boolean needAwtThread() {
        return true;
    }
    
    default ImageIcon toIcon(Image image) {
        return ImageUtils.toIcon(image);
    }
}
