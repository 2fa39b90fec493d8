package com.dalnono.elnero.imgfactory.impl;

import java.awt.Image;

/**
 * Receives the result of an ImageSizerThread, identified by the thread that produced it.
 */
interface ImageSizerCallback {
    public void imageSizerReady(ImageSizerThread thread, Image image);
    public void imageSizerFailed(ImageSizerThread thread, Exception ex);
}
