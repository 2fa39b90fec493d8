/*
 * Puts name-based icon loading in front of another ImageCache, which stores every image; the
 * no-argument constructor uses a CachedImageFactory. A String key the delegate lacks is bucketed
 * into a stock icon size, loaded once from the icon resources and stored in the delegate under the
 * name plus that size. It is then read back from the delegate at the width and height first asked
 * for. Other keys, and all add, resize, contains and remove calls, go straight to the delegate.
 */
package com.dalnono.elnero.imgfactory.impl;

import com.dalnono.elnero.imgfactory.ImageCache;
import com.dalnono.elnero.util.IconResourceProvider;
import com.dalnono.elnero.util.ImageCallback;
import com.dalnono.elnero.util.ImageUtils;

import java.awt.Image;

import javax.swing.ImageIcon;

import org.openide.util.ImageUtilities;

public class IconResourceImageFactory extends ImageCache {
    private ImageCache _delegate;

    public IconResourceImageFactory() {
        this(new CachedImageFactory());
    }

    public IconResourceImageFactory(ImageCache cache) {
        _delegate = cache;
    }

    @Override
    public ImageIcon getImageIcon(Object key, ImageCallback cb) {
        return getImageIcon(key, -1, -1, cb);
    }
    
    @Override
    public ImageIcon getImageIcon(Object key, int width, int height, ImageCallback cb) {
        // A key the delegate already holds, or any key that is not a String, skips resource
        // loading and is looked up as it is at the bottom.
        if (!contains(key) && (key instanceof String)) {
            int iconSize = getResourceSize(width, height);
            // Example: key "save" asked for at 30 x -1 gives size 32 and cache key "save32", so
            // every request that falls in the same size bucket shares one loaded image.
            String iconKey = key + String.valueOf(iconSize);
            if (!contains(iconKey)) {
                Image img = findImage((String) key, iconSize);
                if (img == null) {
                    // A miss is not cached, so each later request for this name searches the
                    // resources again.
                    System.out.println("No image found for key " + key);
                    return null;
                }

                ImageIcon icon = new ImageIcon(img);
                _delegate.addImageIcon(iconKey, icon);
            }
            // The delegate gets the original width and height, not the bucket size.
            return _delegate.getImageIcon(iconKey, width, height, cb);
        }
        return _delegate.getImageIcon(key, width, height, cb);
    }

    @Override
    public Image getImage(Object key, ImageCallback cb) {
        return getImage(key, -1, -1, cb);
    }
    
    @Override
    public Image getImage(Object key, int width, int height, ImageCallback cb) {
        ImageIcon icon = getImageIcon(key, width, height, cb);
        if(icon != null){
            return icon.getImage();
        }
        return null;
    }

    /**
     * Returns null when the provider has no full name for the key; otherwise the resource path for
     * that name and size is loaded through the NetBeans image utilities.
     */
    private static Image findImage(String key, int size) {
        String name = IconResourceProvider.getDefault().getFullName(key);
        if (name == null) {
            return null;
        }

        String resource = ImageUtils.getImageFile(name, size);
        return ImageUtilities.loadImage(resource);
    }

    // Maps a requested size to the nearest available icon resource size
    private static int getResourceSize(int width, int height) {
        int minW = positiveMin(width, height);
        int iconSize;
        if (minW < 0) {
            iconSize = 48;
        } else if (minW <= 20) {
            iconSize = 16;
        } else if (minW <= 28) {
            iconSize = 24;
        } else if (minW <= 38) {
            iconSize = 32;
        } else {
            iconSize = 48;
        }
        return iconSize;
    }

    /**
     * Gives the smaller of the positive arguments, or -1 when neither is positive. Zero is not
     * skipped, so (0, 5) gives 0 and size 16, while (-1, 0) gives -1 and size 48.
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

    @Override
    public void addImageIcon(Object key, ImageIcon image) {
        _delegate.addImageIcon(key, image);
    }

    @Override
    public ImageIcon resizeImageIcon(Object key, ImageIcon image, int width, int height, ImageCallback cb) {
        return _delegate.resizeImageIcon(key, image, width, height, cb);
    }

    @Override
    public void addImage(Object key, Image image) {
        _delegate.addImage(key, image);
    }

    @Override
    public Image resizeImage(Object key, Image image, int width, int height, ImageCallback cb) {
        return _delegate.resizeImage(key, image, width, height, cb);
    }

    @Override
    public boolean contains(Object key) {
        return _delegate.contains(key);
    }

    @Override
    public void remove(Object key) {
        _delegate.remove(key);
    }
}
