/*
 * Receives the outcome of an ImageFromUrlThread download: the loaded image, or the exception that
 * stopped it.
 */
package com.dalnono.elnero.imgfactory.impl;

import java.awt.Image;

public interface ImageFromUrlCallback
{
    public void imageFromUrlReady(ImageFromUrlThread thread, Image image);
    public void imageFromUrlFailed(ImageFromUrlThread thread, Exception ex);
}
