/*
 * Wraps another ImageCache and intercepts string keys that the delegate does not already hold. A
 * string in FastURL form becomes a FastURL key before delegation. Any other string that is not a
 * possible base64 image is treated as an icon resource name. It is loaded through the IconRegistry
 * for the graph, at a size bucket derived from the requested width and height. All other requests,
 * and the remaining ImageCache methods, pass to the delegate unchanged.
 */
package com.dalnono.elnero.imgfactory.impl;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.imgfactoryapi.IconRegistry;
import com.dalnono.elnero.imgfactoryapi.ImageCache;
import com.dalnono.elnero.util.FastURL;
import com.dalnono.elnero.util.IconSize;
import com.dalnono.elnero.util.ImageCallback;
import com.dalnono.elnero.util.ImageUtils;

import java.awt.Image;

public class IconResourceImageFactory extends ImageCache {
    private ImageCache _delegate;
    
    /**
     * The default delegate is a new CachedImageFactory.
     */
    public IconResourceImageFactory() {
        this(new CachedImageFactory());
    }
    
    public IconResourceImageFactory(ImageCache delegate) {
        _delegate = delegate;
    }
    
    public Image getImage(final GraphID graphID, final Object imageKey, final ImageCallback cb) {
        // Passing -1 for both dimensions means no requested size, which getResourceSize maps to
        // MASSIVE.
        return getImage(graphID, imageKey, -1, -1, cb);
    }

    @Override
    public Image getImage(final GraphID graphID, Object imageKey, int width, int height, ImageCallback cb) {
        // Keys the delegate already holds skip resource lookup, so a cached entry under a string
        // key wins over a registry icon.
        if (!contains(imageKey) && imageKey instanceof String) {
            final String imageKeyStr = imageKey.toString();
            if (FastURL.isFastURL(imageKeyStr)) {
                imageKey = new FastURL(imageKeyStr);
            } else if (!ImageUtils.isPossibleBase64Image((String) imageKey)) {
                IconSize resourceSize = getResourceSize(width, height);

                // Callbacks whose class name contains "EmptyImgCallback" are dropped, so the
                // registry receives a null callback for them.
                if (cb != null && cb.getClass().getName().contains("EmptyImgCallback")) {
                    cb = null;
                }
                
                // An empty registry result is returned as null rather than falling back to the
                // delegate.
                return IconRegistry.forGraphID(graphID)
                        .loadImage((String) imageKey, resourceSize, cb)
                        .orElse(null);
            }
        }

        return _delegate.getImage(graphID, imageKey, width, height, cb);
    }

    private static IconSize getResourceSize(int width, int height) {
        IconSize resourceSize;
        // For example, 24 by -1 gives size 24, which falls in the 21 to 28 range and yields SMALL.
        int size = positiveMin(width, height);
        if (size < 0) {
            resourceSize = IconSize.MASSIVE;
        } else if (size <= 20) {
            resourceSize = IconSize.TINY;
        } else if (size <= 28) {
            resourceSize = IconSize.SMALL;
        } else if (size <= 38) {
            resourceSize = IconSize.MEDIUM;
        } else if (size <= 52) {
            resourceSize = IconSize.LARGE;
        } else {
            resourceSize = IconSize.MASSIVE;
        }
        return resourceSize;
    }

    /**
     * Returns the smaller dimension while ignoring a negative one, and -1 when both are negative.
     * Zero is not ignored: 0 and 30 give 0, which maps to TINY.
     */
    private static int positiveMin(int a, int b) {
        if (a < 0 && b < 0) {
            return -1;
        } else if (a < 0 && b > 0) {
            return b;
        } else if (a > 0 && b < 0) {
            return a;
        } else {
            return Math.min(a, b);
        }
    }
    
//////////////////////////  Delegated methods ////////////////////////////////
    @Override
    public void addImage(Object newImageKey, Image image) {
        _delegate.addImage(newImageKey, image);
    }
    
    @Override
    public Image resizeImage(GraphID graphID, Object newImageKey, Image originalImage, int width, int height, ImageCallback cb) {
        return _delegate.resizeImage(graphID, newImageKey, originalImage, width, height, cb);
    }

    @Override
    public boolean contains(Object imageKey) {
        return _delegate.contains(imageKey);
    }

    @Override
    public void remove(Object imageKey) {
        _delegate.remove(imageKey);
    }

    @Override
    public boolean mustResize(Image image, int requestedWidth, int requestedHeight) {
        return _delegate.mustResize(image, requestedWidth, requestedHeight);
    }

    @Override
    public void resetFailedImages() {
        _delegate.resetFailedImages();
    }

}
