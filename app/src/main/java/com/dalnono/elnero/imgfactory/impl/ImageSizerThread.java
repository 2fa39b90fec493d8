/*
 * Resizes one image to a given width and height on its own thread and reports the resized image,
 * or the failure, through an ImageSizerCallback.
 */
package com.dalnono.elnero.imgfactory.impl;

import com.dalnono.elnero.util.ImageUtils;

import java.awt.Image;

class ImageSizerThread extends Thread
{
    private Image _img;
    private int _width, _height;
    private ImageSizerCallback _cb;

    public ImageSizerThread(Image img, int width, int height, ImageSizerCallback cb)
    {
        _img = img;
        _width = width;
        _height = height;
        _cb = cb;
    }
    
    @Override
    public void run()
    {
        // The original is kept because _img is overwritten once resize returns.
        Image before = _img;
        try
        {
            _img = ImageUtils.resize(before, _width, _height);
            _cb.imageSizerReady(this, _img);
        }
        catch (Throwable t)
        {
            System.out.println("ImageSizerThread error: "
                    + before.toString().substring(0, 25)
                    + "... " + _img.getWidth(null) + "," + _img.getHeight(null)
                    + " -> " + String.valueOf(_width)
                    + "," + String.valueOf(_height));
            Exception e = null;
            if(t instanceof Exception)
                e = (Exception)t;
            _cb.imageSizerFailed(this, e);
        }
    }
}
