/*
 * Decodes a base64 image source into a thumbnail through ImageUtils.loadThumb with an argument of
 * 240. The work runs either on its own thread, with the result reported to an
 * ImageFromBase64Callback, or synchronously through the static getImage.
 */
package com.dalnono.elnero.imgfactory.impl;

import com.dalnono.elnero.util.ImageUtils;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;

/**
 * Thread that loads an image from base 64.
 */
class ImageFromBase64Thread extends Thread {
    private final String _source;

    private final ImageFromBase64Callback _cb;

    public ImageFromBase64Thread(String base64, ImageFromBase64Callback cb) {
        _source = base64;
        _cb = cb;
    }

    @Override
    public void run() {
        // An exception thrown by the ready callback itself also reaches imageFromBase64Failed.
        try {
            Image img = ImageUtils.loadThumb(_source, 240);
            _cb.imageFromBase64Ready(this, img);
        } catch (Exception ex) {
            _cb.imageFromBase64Failed(this, ex);
        }
    }

    /**
     * Returns null instead of throwing when loading fails, because any exception is swallowed.
     */
    public static BufferedImage getImage(String base64) throws IOException {
        BufferedImage img = null;
        try {
            img = ImageUtils.loadThumb(base64, 240);
        } catch (Exception e) {
        }
        return img;
    }
}
