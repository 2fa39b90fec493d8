/*
 * Wraps another ImageCache, by default a CachedImageFactory, and lets String keys name icon
 * resources. Before a String key is handed on, IconResourceProvider resolves it to a resource
 * name, ImageUtilities loads the image and it is added to the delegate, which then does the
 * caching and resizing. Icon requests load the base resource under the key itself. Image requests
 * pick a 16, 24, 32 or 48 pixel variant and store it under the key with the size appended. Other
 * keys, and every add, resize and contains call, go straight to the delegate.
 */
package com.dalnono.elnero.util.imagefactory;

import com.dalnono.elnero.util.IconResourceProvider;
import com.dalnono.elnero.util.ImageCache;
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

    public IconResourceImageFactory(ImageCache delegate) {
        _delegate = delegate;
    }

    @Override
    public ImageIcon getImageIcon(Object key, ImageCallback cb) {
        return getImageIcon(key, -1, -1, cb);
    }

    @Override
    public ImageIcon getImageIcon(Object key, int width, int height, ImageCallback cb) {
        if (key instanceof String) {
            String id = (String) key;
            // Each key is loaded only once. Returns null when the provider has no resource for the
            // key or nothing could be loaded from it.
            if (!contains(id)) {
                String url = IconResourceProvider.getDefault().getFullName(id);
                if (url == null) {
                    return null;
                }

                Image image = ImageUtilities.loadImage(url);
                if (image == null) {
                    System.out.println("No image found for key " + key);
                    return null;
                }
                
                _delegate.addImage(id, image);
            }
        }
        
        return _delegate.getImageIcon(key, width, height, cb);
    }

    @Override
    public Image getImage(Object key, ImageCallback cb) {
        return getImage(key, -1, -1, cb);
    }

    @Override
    public Image getImage(Object key, int width, int height, ImageCallback cb) {
        // A key already in the delegate as-is is used directly. Otherwise a String key is loaded
        // from the file for its size bucket and cached as key plus size: for example, "save" at
        // 22x22 becomes "save24", and the delegate then resizes that variant to 22x22.
        if (!contains(key)) {
            int size = getResourceSize(width, height);
            String skey = key + String.valueOf(size);
            if (key instanceof String) {
                if (!contains(skey)) {
                    String id = (String) key;
                    Image image = findImage(id, size);
                    if (image == null) {
                        System.out.println("No image found for key " + key);
                        return null;
                    }
                    
                    _delegate.addImage(skey, image);
                }
            }
            return _delegate.getImage(key instanceof String ? skey : key, width, height, cb);
        } else {
            return _delegate.getImage(key, width, height, cb);
        }
    }
    
    private static Image findImage(String id, int size) {
        String url = IconResourceProvider.getDefault().getFullName(id);
        if (url == null) {
            return null;
        }
        String imageFile = ImageUtils.getImageFile(url, size);
        return ImageUtilities.loadImage(imageFile);
    }
    
    /**
     * Picks the resource size from the smaller positive dimension: up to 20 gives 16, up to 28
     * gives 24, up to 38 gives 32, and anything larger, or no size at all, gives 48. For example,
     * 40x30 gives 30, which maps to 32.
     */
    private static int getResourceSize(int width, int height) {
        int size;
        int minDim = positiveMin(width, height);
        if (minDim < 0) {
            size = 48;
        } else if (minDim <= 20) {
            size = 16;
        } else if (minDim <= 28) {
            size = 24;
        } else if (minDim <= 38) {
            size = 32;
        } else {
            size = 48;
        }
        return size;
    }
    
    /**
     * Returns the smaller of the two sizes, ignoring a negative one, or -1 when both are negative.
     * For example, (-1, 22) gives 22.
     */
    private static int positiveMin(int x, int y) {
        if (x < 0 && y < 0) {
            return -1;
        } else if (x < 0 && y > 0) {
            return y;
        } else if (x > 0 && y < 0) {
            return x;
        } else {
            return Math.min(x, y);
        }
    }

    @Override
    public void addImageIcon(Object key, ImageIcon imageIcon) {
        _delegate.addImageIcon(key, imageIcon);
    }

    @Override
    public ImageIcon resizeImageIcon(Object key, ImageIcon imageIcon, final int width, final int height, final ImageCallback cb) {
        return _delegate.resizeImageIcon(key, imageIcon, width, height, cb);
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
}
