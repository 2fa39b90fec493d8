/*
 * Abstract source of images and icons looked up by an Object id, with or without a width and
 * height, where each call takes an ImageCallback. getDefault falls back to TrivialImageFactory,
 * whose methods all throw UnsupportedOperationException.
 */
package com.dalnono.elnero.util;

import java.awt.Image;

import javax.swing.ImageIcon;

import org.openide.util.Lookup;

public abstract class ImageFactory
{
    public abstract ImageIcon getImageIcon(Object id, ImageCallback callback);

    public abstract ImageIcon getImageIcon(Object id, int width, int height, ImageCallback callback);

    public abstract Image getImage(Object id, ImageCallback callback);

    public abstract Image getImage(Object id, int width, int height, ImageCallback callback);

    public static ImageFactory getDefault()
    {
        // The lookup asks for ImageCache, so only a registered ImageCache is found; a registration
        // that is only an ImageFactory is not returned here.
        ImageFactory factory = Lookup.getDefault().lookup(ImageCache.class);
        if (factory == null)
            factory = new TrivialImageFactory();
        return factory;
    }

    /**
     * Used only when no ImageCache is registered.
     */
    static class TrivialImageFactory extends ImageFactory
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
    }
}
