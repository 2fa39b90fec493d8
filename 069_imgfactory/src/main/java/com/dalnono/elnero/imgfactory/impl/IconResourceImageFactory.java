/*
 * Decorates another ImageCache so that plain string keys can name registry icons. A string key the
 * delegate does not already hold is either a FastURL, which is converted and passed on, or an icon
 * name. An icon name is loaded by the graph's IconRegistry in a size class derived from the
 * requested width and height. Every other request and operation is forwarded to the delegate,
 * which defaults to a new CachedImageFactory.
 */
package com.dalnono.elnero.imgfactory.impl;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.imgfactoryapi.IconRegistry;
import com.dalnono.elnero.imgfactoryapi.ImageCache;
import com.dalnono.elnero.util.FastURL;
import com.dalnono.elnero.util.IconSize;
import com.dalnono.elnero.util.ImageCallback;

import java.awt.Image;

public class IconResourceImageFactory extends ImageCache {
    private ImageCache _delegate;
    
    public IconResourceImageFactory() {
        this(new CachedImageFactory());
    }
    
    public IconResourceImageFactory(ImageCache delegate) {
        this._delegate = delegate;
    }
    
    public Image getImage(GraphID graphID, Object imageKey, ImageCallback cb) {
        return getImage(graphID, imageKey, -1, -1, cb);
    }
    
    @Override
    public Image getImage(GraphID graphID, Object imageKey, int width, int height, ImageCallback cb) {
        if (!contains(imageKey)) {
            //Only change the image key to a FastURL if its not in the delegate
            if (imageKey instanceof String) {
                String imageKeyStr = imageKey.toString();
                if (!FastURL.isFastURL(imageKeyStr)) {
                    IconSize resourceSize = getResourceSize(width, height);
                    // Callbacks whose class name contains EmptyImgCallback are dropped, so the
                    // registry is called with a null callback.
                    if (cb != null && cb.getClass().getName().contains("EmptyImgCallback")) {
                        cb = null;
                    }
                    return IconRegistry.forGraphID(graphID).loadImage((String) imageKey, resourceSize, cb).orElse(null);
                } else {
                    //Convert the fast URL and continue processing as usual
                    imageKey = new FastURL(imageKeyStr);
                }
            }
        }
        return _delegate.getImage(graphID, imageKey, width, height, cb);
    }

    /**
     * Buckets the smaller positive dimension: 16 gives TINY, 24 SMALL, 32 MEDIUM, 48 LARGE, and 64
     * or no size at all (-1 x -1) gives MASSIVE.
     */
    private static IconSize getResourceSize(int width, int height) {
        IconSize resourceSize;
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
     * Takes the smaller of a and b while ignoring a negative value, and returns -1 if both are
     * negative: (-1, 24) gives 24, and (32, 24) gives 24.
     */
    private static int positiveMin(int a, int b){
        if(a < 0 && b < 0){
            return -1;
        } else if(a < 0 && b > 0){
            return b;
        } else if(a > 0 && b < 0){
            return a;
        } else {
            return Math.min(a, b);
        }
    }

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
