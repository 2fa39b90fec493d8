package com.dalnono.elnero.imgfactory.impl;

import com.dalnono.elnero.util.ImageUtils;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

/**
 * Asynchronous image resizing
 */
class ImageSizerThread extends Thread {

	private Image _img;
	private int _width;
	private int _height;
	private ImageSizerCallback _cb;

	/**
	 * @param img
	 * @param width
	 * @param height
	 * @param cb 
	 */
	public ImageSizerThread(Image img, int width, int height, ImageSizerCallback cb) {
		_img = img;
		_width = width;
		_height = height;
		_cb = cb;
	}

	/**
	 * Resizes the image
	 */
	@Override
	public void run() {
		// The callback gets the resized image, or null when the input was null; a failed resize
		// is reported to it as well.
		try {
			_img = resize(_img, _width, _height);
		} catch (Exception ex) {
			_cb.imageSizerFailed(this, ex);
			return;
		}
		_cb.imageSizerReady(this, _img);
	}

	/**
	 * Resizes the image. If either the Width or Height is -1 then the
	 * image will be resized relative to the existing widths. If Width and Height
	 * are both -1 then the image keeps its current size.
	 *
	 * @param img image that will be resized
	 * @param width new width, -1 if not fixed
	 * @param height new height, -1 if not fixed
	 * @return resized image
	 */
	public static Image resize(Image img, int width, int height) {
		if (img != null) {
			
			int w = width;
			int h = height;
			
			if (w == -1 && h == -1) {
				w = img.getWidth(null);
				h = img.getHeight(null);
			} else if (w == -1) {
				w = calculateRelativeX(img.getWidth(null), img.getHeight(null), h);
			} else if (h == -1) {
				h = calculateRelativeY(img.getWidth(null), img.getHeight(null), w);
			}
			
			// Any Image that is not a BufferedImage is first drawn into one.
			img = (Image)ImageUtils.smartSize(toBufferedImage(img), w, h);
		}
		return img;
	}

	private static BufferedImage toBufferedImage(Image img) {
		if (img instanceof BufferedImage) {
			return (BufferedImage) img;
		}
		BufferedImage bi = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = bi.createGraphics();
		g.drawImage(img, 0, 0, null);
		g.dispose();
		return bi;
	}

	/**
	 * Calculates the Y dimension to maintain our relative proportions if the X
	 * dimension is changed.
	 *
	 * @param currentX current X dimension.
	 * @param currentY current Y dimension.
	 * @param requestedX new requested X dimension.
	 * @return Y dimension by which to maintain the image ratio.
	 */
	private static int calculateRelativeY(float currentX, float currentY, float requestedX) {
		// For example, for a 200x100 image asked to be 50 wide, the ratio is 0.5 and the new
		// height is 25.
		float ratio = (currentY / currentX);
		int newY = Math.round((ratio * requestedX));
		return newY;
	}

	/**
	 * Calculates the X dimension to maintain our relative proportions if the Y
	 * dimension is changed.
	 *
	 * @param currentX current X dimension.
	 * @param currentY current Y dimension.
	 * @param requestedY new requested Y dimension.
	 * @return X dimension by which to maintain the image ratio.
	 */
	private static int calculateRelativeX(float currentX, float currentY, float requestedY) {
		// For example, for a 200x100 image asked to be 50 high, the ratio is 2 and the new width
		// is 100.
		float ratio = (currentX / currentY);
		int newX = Math.round((ratio * requestedY));
		return newX;
	}
}
