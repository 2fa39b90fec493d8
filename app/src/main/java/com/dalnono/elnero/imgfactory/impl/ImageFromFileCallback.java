package com.dalnono.elnero.imgfactory.impl;

import java.awt.Image;

/**
 * Receives the result of an ImageFromFileThread, identified by the thread that produced it.
 */
interface ImageFromFileCallback {
    /**
     * The thread argument tells concurrent requests apart for one receiver.
     */
    public void imageFromFileReady(ImageFromFileThread thread, Image image);
    public void imageFromFileFailed(ImageFromFileThread thread, Exception ex);
}
