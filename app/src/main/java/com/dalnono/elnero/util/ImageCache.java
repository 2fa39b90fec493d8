/*
 * Extends the image factory contract with methods to add, resize and query cached images and icons
 * keyed by an Object id. getDefault returns the implementation registered in the global Lookup, or
 * else a TrivialImageCache whose methods all throw UnsupportedOperationException. Callers without
 * a registered cache therefore fail on first use rather than at lookup.
 */
package com.dalnono.elnero.util;

import java.awt.Image;

import javax.swing.ImageIcon;

import org.openide.util.Lookup;

public abstract class ImageCache extends ImageFactory
{
    public abstract void addImageIcon(Object id, ImageIcon imageIcon);
    public abstract ImageIcon resizeImageIcon(Object id, ImageIcon source, int width, int height, ImageCallback callback);
    
    public abstract void addImage(Object id, Image image);
    public abstract Image resizeImage(Object id, Image source, int width, int height, ImageCallback callback);
    
    public abstract boolean contains(Object id);

    /**
     * When nothing is registered, a new fallback is created on each call, so the result is never
     * null.
     */
    public static ImageCache getDefault()
    {
        ImageCache factory = Lookup.getDefault().lookup(ImageCache.class);
        if (factory == null)
            factory = new TrivialImageCache();
        return factory;
    }

    /**
     * Every method, including the inherited factory ones, throws UnsupportedOperationException;
     * the factory methods use the factory message and the cache methods use the cache message.
     */
    static class TrivialImageCache extends ImageCache
    {
        @Override
        public ImageIcon getImageIcon(Object id, ImageCallback callback)
        {
            throw new UnsupportedOperationException("No image factory registered.");
        }

        @Override
        public ImageIcon getImageIcon(Object id, int width, int height, ImageCallback callback)
        {
            throw new UnsupportedOperationException("No image factory registered.");
        }

        @Override
        public Image getImage(Object id, ImageCallback callback)
        {
            throw new UnsupportedOperationException("No image factory registered.");
        }

        @Override
        public Image getImage(Object id, int width, int height, ImageCallback callback)
        {
            throw new UnsupportedOperationException("No image factory registered.");
        }

        @Override
        public void addImageIcon(Object id, ImageIcon imageIcon)
        {
            throw new UnsupportedOperationException("No image cache registered.");
        }

        @Override
        public ImageIcon resizeImageIcon(Object id, ImageIcon source, int width, int height, ImageCallback callback)
        {
            throw new UnsupportedOperationException("No image cache registered.");
        }

        @Override
        public void addImage(Object id, Image image)
        {
            throw new UnsupportedOperationException("No image cache registered.");
        }

        @Override
        public Image resizeImage(Object id, Image source, int width, int height, ImageCallback callback)
        {
            throw new UnsupportedOperationException("No image cache registered.");
        }

        /**
         * Even contains throws, so callers cannot use it to probe whether a cache exists.
         */
        @Override
        public boolean contains(Object id)
        {
            throw new UnsupportedOperationException("No image cache registered.");
        }
    }
}
