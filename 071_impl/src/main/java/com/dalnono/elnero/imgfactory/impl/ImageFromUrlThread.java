/*
 * Loads an image from a URL on a separate thread and reports the result through a callback. run
 * fetches with getImage and shrinks images larger than 240 pixels on either side when capping is
 * on. It then hands the image to imageFromUrlReady, while a null image or any exception goes to
 * imageFromUrlFailed. getImage can also be called directly.
 */
package com.dalnono.elnero.imgfactory.impl;

import com.dalnono.elnero.certificates.HttpAgent;
import com.dalnono.elnero.util.ImageUtils;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

public class ImageFromUrlThread extends Thread
{
    private final URL _url;

    private final ImageFromUrlCallback _cb;
    private final boolean _capSize;

    public ImageFromUrlThread(URL url, ImageFromUrlCallback cb)
    {
        // Size capping is on unless the three-argument constructor asks otherwise.
        this(url, cb, true);
    }
    
    public ImageFromUrlThread(URL url, ImageFromUrlCallback cb, boolean capSize) {
        _url = url;
        _cb = cb;
        _capSize = capSize;
    }

    @Override
    public void run()
    {
        try
        {
            BufferedImage img = getImage(_url);

            // For example, a 400x100 image exceeds 240 in width and is resized, while a 240x240
            // image is left unchanged.
            if (_capSize && img != null && (img.getWidth(null) > 240 || img.getHeight(null) > 240)) {
                img = ImageUtils.smartSize(img, 240.0);
            }

            // Throwing here sends a null result through the catch block, so the callback hears of
            // it as a failure.
            if (img == null)
                throw new NullPointerException("Image load from url = " + (_url == null ? "null" : _url.toString()) + " returned null");

            _cb.imageFromUrlReady(this, img);
        }
        catch (Exception ex)
        {
            _cb.imageFromUrlFailed(this, ex);
        }
    }

    public static BufferedImage getImage(URL url) throws IOException
    {
        HttpAgent urlAgent = new HttpAgent(url);
        urlAgent.setAllowNonHttp(true);
        urlAgent.doGet();
        // ImageIO.read returns null when no installed reader recognises the stream.
        BufferedImage retval = ImageIO.read(urlAgent.getInputStream());
        if (retval == null) {
            // Follow a redirect when the response was not an image
            URL location = urlAgent.getLocation();
            if (location != null) {
                retval = getImage(location);
            }
        }
        return retval;
    }
}
