/*
 * Lets an ImageSizerThread report either its resized image or the exception that stopped it.
 */
package com.dalnono.elnero.util.imagefactory;

import java.awt.Image;

interface ImageSizerCallback
{
    void imageSizerReady(ImageSizerThread sizerThread, Image resizedImage);
    void imageSizerFailed(ImageSizerThread sizerThread, Exception ex);
}
