/*
 * Downloads an image from a URL on its own thread and reports back through an
 * ImageFromUrlCallback. run calls the static getImage, optionally scales down large images, and
 * passes the result to imageFromUrlReady; a null image or any exception goes to imageFromUrlFailed
 * instead. getImage fetches through HttpAgent and, when the response is not a readable image,
 * follows the agent's location URL recursively.
 */
package com.dalnono.elnero.imgfactory.impl;

import com.dalnono.elnero.certificates.HttpAgent;
import com.dalnono.elnero.util.ImageUtils;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.function.Supplier;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

public class ImageFromUrlThread extends Thread
{
    private static final Logger LOG = Logger.getLogger(ImageFromUrlThread.class.getName());

    private final URL _url;
    private final ImageFromUrlCallback _cb;
    /**
     * When true (the default in the two-argument constructor), images wider or taller than 240
     * pixels are scaled with smartSize.
     */
    private final boolean _capSize;

    public ImageFromUrlThread(URL url, ImageFromUrlCallback cb)
    {
        this(url, cb, true);
    }

    public ImageFromUrlThread(URL url, ImageFromUrlCallback cb, boolean capSize)
    {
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

            if(_capSize && img != null)
            {
                // For example, 300x100 is scaled because its width exceeds 240, while 240x240 is
                // left unchanged.
                if(img.getWidth(null) > 240 || img.getHeight(null) > 240)
                    img = ImageUtils.smartSize(img, 240.0);
            }

            // A null image becomes an exception so it reaches the same failure callback; an
            // exception thrown by imageFromUrlReady itself is also caught and reported as a
            // failure.
            if(img != null)
                _cb.imageFromUrlReady(this, img);
            else
                throw new NullPointerException("Image load from url = " + ((_url == null) ? "null" : _url.toString()) + " returned null");
            
        } catch (Exception ex)
        {
            _cb.imageFromUrlFailed(this, ex);
        }
    }

    public static BufferedImage getImage(URL url) throws IOException {
        
        HttpAgent agent = new HttpAgent(url);
        agent.setAllowNonHttp(true);    //allow non-HTTP schemes
        agent.doGet();
        BufferedImage image = null;
        try {
            image = ImageIO.read(agent.getInputStream());
            // ImageIO.read returns null when no registered reader recognises the stream, so the
            // response's location URL, if any, is tried instead.
            if (image == null) {
                URL locationUrl = agent.getLocation();
                if (locationUrl != null) {
                    image = getImage(locationUrl);
                }
            }
            return image;
        } catch (final UnsatisfiedLinkError error) {
            final String urlString = (url == null || url.toString() == null) ? "" : url.toString();
            // Using a Supplier means the message string is only built if the warning is actually
            // logged.
            final Supplier<String> msg = () -> "UnsatisfiedLinkError for URL '" + urlString + "': " + error;
            LOG.warning(msg);
            // The Error is rethrown as an IOException so it fits this method's declared exceptions
            // and reaches run's catch block like other failures.
            throw new IOException(error.getMessage(), error.getCause());
        }
    }
}
