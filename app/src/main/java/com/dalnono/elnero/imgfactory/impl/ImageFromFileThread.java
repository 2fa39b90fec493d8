package com.dalnono.elnero.imgfactory.impl;

import com.dalnono.elnero.util.ImageUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * Asynchronous file image reader.
 */
class ImageFromFileThread extends Thread 
{
	/**
	 * Holds either a File or an InputStream, and run() picks the matching reader by type.
	 */
	private Object _source;
	private ImageFromFileCallback _cb;

	/**
	 * @param file
	 * @param cb 
	 */
	public ImageFromFileThread(File file, ImageFromFileCallback cb) 
	{
		_source = file;
		_cb = cb;
	}
	
	/**
	 * @param stream
	 * @param cb 
	 */
	public ImageFromFileThread(InputStream stream, ImageFromFileCallback cb) 
	{
		_source = stream;
		_cb = cb;
	}

	/**
	 * Reads and processes the image
	 */
	@Override
	public void run() 
	{
		try 
		{
			BufferedImage result = null;
			if(_source instanceof File){
				result = getImage((File)_source);
			}
			else{
				result = getImage((InputStream)_source);
			}
			
			// Images wider or taller than 240 pixels are scaled down to fit 240 before the
			// callback gets them.
			if(result != null && (result.getWidth(null) > 240 || result.getHeight(null) > 240)){
				result = ImageUtils.smartSize(result, 240.0);
			}
			
			// Notify the listener that the image is ready
			_cb.imageFromFileReady(this, result);
		}
		catch(IOException ioex)
		{
			// This is reached only if a reader throws an IOException, and both readers catch their
			// own errors.
			_cb.imageFromFileFailed(this, ioex);
		}
	}

	/**
	 * Retrieves image, or null if it cannot be read.
	 *
	 * @throws IOException				  image cannot be found
	 */
	public static BufferedImage getImage(File file) throws IOException 
	{
		BufferedImage img = null;
		// Every read error is swallowed, so an unreadable file gives null and never an exception.
		try{
			img = ImageIO.read(file);
		}
		catch(Exception ex){
		}
		
		return img;
	}
	
	/**
	 * Retrieves image, or null if it cannot be read. The stream is closed.
	 *
	 * @throws IOException				  image cannot be found
	 */
	public static BufferedImage getImage(InputStream stream) throws IOException 
	{
		BufferedImage img = null;
		try{
			img = ImageIO.read(stream);
		}
		catch(Exception ex){
		}
		finally{
			// The stream is closed even when the read fails, so the caller must not reuse it.
			try {
				stream.close();
			} catch (IOException ex) {
			}
		}
		
		return img;
	}
}
