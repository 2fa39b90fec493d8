/*
 * Callback pair through which an ImageFromBase64Thread reports its decoded image or the exception
 * it hit.
 */
package com.dalnono.elnero.imgfactory.impl;

import java.awt.Image;

interface ImageFromBase64Callback {
    public void imageFromBase64Ready(ImageFromBase64Thread thread, Image img);
    public void imageFromBase64Failed(ImageFromBase64Thread thread, Exception e);
}
