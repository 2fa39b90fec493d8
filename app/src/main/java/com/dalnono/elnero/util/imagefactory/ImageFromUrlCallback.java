/*
 * Receives the result of an ImageFromUrlThread download: the image or the exception.
 */
package com.dalnono.elnero.util.imagefactory;

import java.awt.Image;

interface ImageFromUrlCallback {

    void imageFromUrlReady(ImageFromUrlThread thread, Image image);

    void imageFromUrlFailed(ImageFromUrlThread thread, Exception ex);
}
