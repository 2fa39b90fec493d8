/*
 * Abstract source of images found by key, optionally tied to a graph, at natural size or at a
 * given width and height. Implementations supply the two abstract getImage methods; every other
 * overload forwards to them with null for a missing graph or callback, and the getImageIcon
 * variants wrap the result in a Swing ImageIcon.
 */
package com.dalnono.elnero.imgfactoryapi;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.util.ImageCallback;

import java.awt.Image;

import javax.swing.ImageIcon;

import org.openide.util.Lookup;

public abstract class ImageFactory
{
    private static ImageFactory _default = null;
    
    public static ImageFactory getDefault()
    {
        if(_default == null)
        {
            // The default is looked up as an ImageCache, so only an ImageCache implementation can
            // serve as the default factory; the result is kept after the first lookup.
            _default = Lookup.getDefault().lookup(ImageCache.class);
            if(_default == null)
                throw new IllegalStateException("No image factory found.");
        }
        
        return _default;
    }
    
    public abstract Image getImage(GraphID graphID, Object imageKey, ImageCallback cb);

    public Image getImage(final GraphID graphID, Object imageKey)
    {
        return getImage(graphID, imageKey, null);
    }

    public Image getImage(Object imageKey, ImageCallback cb)
    {
        return getImage(null, imageKey, cb);
    }

    public Image getImage(Object imageKey)
    {
        return getImage(null, imageKey, null);
    }


    public ImageIcon getImageIcon(GraphID graphID, Object url)
    {
        Image img = getImage(graphID, url);
        // A null image gives a null icon rather than an ImageIcon that wraps null.
        return img == null ? null : new ImageIcon(img);
    }

    public ImageIcon getImageIcon(Object url)
    {
        return getImageIcon(null, url);
    }

    public abstract Image getImage(GraphID graphID, Object imageKey, int width, int height, ImageCallback cb);

    public Image getImage(final GraphID graphID, Object imageKey, int width, int height)
    {
        return getImage(graphID, imageKey, width, height, null);
    }

    public Image getImage(Object imageKey, int width, int height, ImageCallback cb)
    {
        return getImage(null, imageKey, width, height, cb);
    }

    public Image getImage(Object imageKey, int width, int height)
    {
        return getImage(null, imageKey, width, height, null);
    }

    public ImageIcon getImageIcon(GraphID graphID, Object url, int width, int height)
    {
        Image img = getImage(graphID, url, width, height);
        return img == null ? null : new ImageIcon(img);
    }

    public ImageIcon getImageIcon(Object url, int width, int height)
    {
        return getImageIcon(null, url, width, height);
    }
}
