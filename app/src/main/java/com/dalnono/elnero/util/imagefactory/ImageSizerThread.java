package com.dalnono.elnero.util.imagefactory;

import com.dalnono.elnero.util.ImageUtils;

import java.awt.Image;
import java.awt.image.BufferedImage;

class ImageSizerThread extends Thread
{
    private Image _img;
    private int _width;
    private int _height;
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
        System.out.println("ImageSizerThread: " + _img.toString() + " " + String.valueOf(_width) + "," + String.valueOf(_height));
        // The resized image replaces the source, so the field holds the result once the callback
        // is called.
        try
        {
            _img = resize(_img, _width, _height);
        }
        catch (Exception ex)
        {
            // A failed resize, such as a source that is not a BufferedImage, is reported to the
            // caller rather than ending the thread unheard.
            _cb.imageSizerFailed(this, ex);
            return;
        }
        // The callback runs on this worker thread, not the caller's.
        _cb.imageSizerReady(this, _img);
    }

    /**
     * Resize the image to the given sizes. A size of -1 is derived from the
     * other size keeping the aspect ratio; both -1 keeps the original size.
     *
     * @param image The image to resize.
     * @param width the desired width.
     * @param height the desired height.
     *
     * @return An image object containing the resized image.
     */
    public static Image resize(Image image, int width, int height)
    {
        Image result = null;
        if (image != null)
        {
            int zoomWidth = width;
            int zoomHeight = height;

            if ((zoomWidth == -1) && (zoomHeight == -1))
            {
                zoomWidth = image.getWidth(null);
                zoomHeight = image.getHeight(null);
            }
            else if (zoomWidth == -1)
            {
                zoomWidth = calculateRelativeX(image.getWidth(null), image.getHeight(null), zoomHeight);
            }
            else if (zoomHeight == -1)
            {
                zoomHeight = calculateRelativeY(image.getWidth(null), image.getHeight(null), zoomWidth);
            }

            // The cast requires a BufferedImage, and any other Image type throws
            // ClassCastException.
            result = ImageUtils.smartSize((BufferedImage) image, zoomWidth, zoomHeight);
        }

        return result;
    }

    private static int calculateRelativeY(float width, float height, float targetWidth)
    {
        // For example, 200x100 resized to width 50 gives 0.5 * 50 = 25. A zero width divides to
        // infinity or NaN.
        float fact = height / width;
        float y = fact * targetWidth;

        return Math.round(y);
    }

    private static int calculateRelativeX(float width, float height, float targetHeight)
    {
        // For example, 200x100 resized to height 50 gives 2 * 50 = 100.
        float fact = width / height;
        float x = fact * targetHeight;

        return Math.round(x);
    }
}
