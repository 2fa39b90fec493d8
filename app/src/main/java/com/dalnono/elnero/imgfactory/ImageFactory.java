/*
 * Declares the four image-fetching calls, each taking a key, an optional width and height and an
 * optional callback, and hands out a shared implementation. getDefault looks up an ImageCache, so
 * the registered cache also serves as the factory, and otherwise uses TrivialImageFactory.
 */
package com.dalnono.elnero.imgfactory;

import com.dalnono.elnero.util.ImageCallback;

import java.awt.Image;

import javax.swing.ImageIcon;

import org.openide.util.Lookup;

public abstract class ImageFactory
{
    public abstract ImageIcon getImageIcon(Object key, ImageCallback cb);
    
    public abstract ImageIcon getImageIcon(Object key, int width, int height, ImageCallback callback);
    
    public abstract Image getImage(Object key, ImageCallback cb);
    
    public abstract Image getImage(Object key, int width, int height, ImageCallback cb);
    
    
    public static ImageFactory getDefault()
    {
        if (_default == null)
        {
            // This looks up ImageCache rather than ImageFactory. The _default field here is
            // separate from ImageCache's own, so each class resolves and stores its instance once.
            _default = Lookup.getDefault().lookup(ImageCache.class);
            if(_default == null)
                _default = new TrivialImageFactory();
        }
        return _default;
    }
    
    private static ImageFactory _default;
    
    
    /**
     * Every call throws UnsupportedOperationException to signal that nothing is registered.
     */
    static class TrivialImageFactory extends ImageFactory {
        @Override
        public ImageIcon getImageIcon(Object key, ImageCallback cb) {
            throw new UnsupportedOperationException("No image factory registered.");
        }

        @Override
        public ImageIcon getImageIcon(Object key, int width, int height, ImageCallback cb) {
            throw new UnsupportedOperationException("No image factory registered.");
        }

        @Override
        public Image getImage(Object key, ImageCallback cb) {
            throw new UnsupportedOperationException("No image factory registered.");
        }

        @Override
        public Image getImage(Object key, int width, int height, ImageCallback cb) {
            throw new UnsupportedOperationException("No image factory registered.");
        }
    };
}
