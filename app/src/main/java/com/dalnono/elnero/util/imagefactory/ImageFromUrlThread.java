/*
 * Downloads one image with ImageIO when run, for instance by a RequestProcessor it is posted to,
 * and reports the image or the IOException to its callback. The static getImage performs the same
 * blocking read for callers that load synchronously.
 */
package com.dalnono.elnero.util.imagefactory;

import java.awt.Image;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

class ImageFromUrlThread extends Thread {

    private URL _url;
    private ImageFromUrlCallback _cb;

    public ImageFromUrlThread(URL url, ImageFromUrlCallback cb) {
        _url = url;
        _cb = cb;
    }

    @Override
    public void run() {
        System.out.println("ImageFromUrlThread: " + _url.toExternalForm());
                    
        try {
            Image image = getImage(_url);
            _cb.imageFromUrlReady(this, image);
        } catch (IOException ex) {
            _cb.imageFromUrlFailed(this, ex);
        }
    }
    
    public static Image getImage(URL url) throws IOException {
        return ImageIO.read(url);
    }
}
