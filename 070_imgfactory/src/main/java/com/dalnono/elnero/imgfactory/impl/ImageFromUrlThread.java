package com.dalnono.elnero.imgfactory.impl;

import com.dalnono.elnero.util.ImageUtils;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

/**
 * Asynchronous URL image reader.
 */
class ImageFromUrlThread extends Thread 
{
	private URL _url;
	private ImageFromUrlCallback _cb;

	/**
	 * @param url
	 * @param cb 
	 */
	public ImageFromUrlThread(URL url, ImageFromUrlCallback cb) {
		_url = url;
		_cb = cb;
	}

	/**
	 * Downloads and processes the image
	 */
	@Override
	public void run() {
		try {
			BufferedImage result = getImage(_url);
			// Large downloads are scaled down to fit 240 pixels, as is done for file images.
			if(result != null && (result.getWidth(null) > 240 || result.getHeight(null) > 240)){
				result = ImageUtils.smartSize(result, 240.0);
			}
			
			// Notify the listener that the image is ready
			_cb.imageFromUrlReady(this, result);
		}
		catch(Exception ioex){
			_cb.imageFromUrlFailed(this, ioex);
		}
	}

	/**
	 * Retrieves image
	 *
	 * @throws IOException				  image cannot be found
	 */
	public static BufferedImage getImage(final URL url) throws IOException {		
		// ImageIO.read returns null when no registered reader handles the content.
		final BufferedImage image = ImageIO.read(url);
		return image;
	}
}
