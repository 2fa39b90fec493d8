/*
 * Defines the image cache contract on top of the image-fetching one, adding calls to store,
 * resize, test and drop images by key. Callers get the implementation through getDefault, which
 * asks the platform Lookup for a registered ImageCache once and otherwise falls back to
 * TrivialImageCache. In CachedImageFactory an image stored under a key counts as the unsized
 * original of that key.
 */
package com.dalnono.elnero.imgfactory;

import com.dalnono.elnero.util.ImageCallback;

import java.awt.Image;

import javax.swing.ImageIcon;

import org.openide.util.Lookup;

public abstract class ImageCache extends ImageFactory
{
    public static final int MAX_SIZE = 240;
    
    public abstract void addImageIcon(Object key, ImageIcon image);
    
    /**
     * In CachedImageFactory this stores the image under key as its original and then asks for the
     * width by height version, so with a callback the result may arrive later while null is
     * returned at once.
     */
    public abstract ImageIcon resizeImageIcon(Object key, ImageIcon image, int width, int height, ImageCallback cb);

    public abstract void addImage(Object key, Image image);
    
    public abstract Image resizeImage(Object key, Image image, int width, int height, ImageCallback cb);
    
    public abstract boolean contains(Object key);
    
    public abstract void remove(Object key);
    
    public static ImageCache getDefault()
    {
        // The lookup runs only while _default is null, so once a fallback has been stored, a cache
        // registered later is never picked up by this method.
        if (_default == null)
        {
            _default = Lookup.getDefault().lookup(ImageCache.class);
            if(_default == null)
                _default = new TrivialImageCache();
        }
        return _default;
    }
    
    private static ImageCache _default;

    
    /**
     * Fallback in which every method throws UnsupportedOperationException, so a missing
     * registration shows up at the first image call rather than in getDefault.
     */
    static class TrivialImageCache extends ImageCache
    {
        @Override
        public ImageIcon getImageIcon(Object key, ImageCallback cb)
        {
            throw new UnsupportedOperationException("No image factory registered.");
        }

        @Override
        public ImageIcon getImageIcon(Object key, int width, int height, ImageCallback cb)
        {
            throw new UnsupportedOperationException("No image factory registered.");
        }

        @Override
        public Image getImage(Object key, ImageCallback cb)
        {
            throw new UnsupportedOperationException("No image factory registered.");
        }

        @Override
        public Image getImage(Object key, int width, int height, ImageCallback cb)
        {
            throw new UnsupportedOperationException("No image factory registered.");
        }

        @Override
        public void addImageIcon(Object key, ImageIcon image)
        {
            throw new UnsupportedOperationException("No image cache registered.");
        }

        @Override
        public ImageIcon resizeImageIcon(Object key, ImageIcon image, int width, int height, ImageCallback cb)
        {
            throw new UnsupportedOperationException("No image cache registered.");
        }

        @Override
        public void addImage(Object key, Image image)
        {
            throw new UnsupportedOperationException("No image cache registered.");
        }

        @Override
        public Image resizeImage(Object key, Image image, int width, int height, ImageCallback cb)
        {
            throw new UnsupportedOperationException("No image cache registered.");
        }

        @Override
        public boolean contains(Object key)
        {
            throw new UnsupportedOperationException("No image cache registered.");
        }

        @Override
        public void remove(Object key) {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    };
}
