/*
 * Abstract image factory that also stores images under a key, removes them and resizes them,
 * optionally reporting through a callback; the implementation is found through the NetBeans
 * Lookup.
 */
package com.dalnono.elnero.imgfactoryapi;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.util.ImageCallback;

import java.awt.Image;

import org.openide.util.Lookup;

/**
 * Image factory that caches images and can resize them.
 */
public abstract class ImageCache extends ImageFactory {
    private static ImageCache _default = null;
    public static final int MAX_SIZE = 240;
    
    public static ImageCache getDefault()
    {
        // The Lookup result is kept after the first successful call; if none is registered, every
        // call throws IllegalStateException.
        if(_default == null)
        {
            _default = Lookup.getDefault().lookup(ImageCache.class);
            if(_default == null)
                throw new IllegalStateException("No Cached Image Factory found.");
        }
        
        return _default;
    }    

    public abstract void addImage(Object imageKey, Image icon);

    public abstract Image resizeImage(GraphID graphID, Object imageKey, Image img, int width, int height, ImageCallback cb);

    public abstract boolean contains(Object imageKey);

    public abstract void remove(Object imageKey);
    
    public abstract boolean mustResize(Image icon, int width, int height);
    
    public abstract void resetFailedImages();

}
