/*
 * Caches images under ImageIDs and produces resized copies on demand, either synchronously or
 * through callbacks; width and height -1 mark the unscaled original, and other values mark a sized
 * copy. A lookup tries the sized entry, then the original. On a miss, a call without a callback
 * loads and resizes on the calling thread, while a call with one returns null and queues work on a
 * download processor and a resize processor. _imageRequests gathers the callbacks waiting per
 * sized key, and _myThreads maps each queued task back to that key so its report reaches them.
 * Every public method synchronizes on the factory, which serializes requests and worker reports.
 */
package com.dalnono.elnero.util.imagefactory;

import com.dalnono.elnero.util.ImageCache;
import com.dalnono.elnero.util.ImageCallback;

import java.awt.Image;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import org.openide.util.RequestProcessor;

public class CachedImageFactory extends ImageCache implements ImageFromUrlCallback, ImageSizerCallback {
    /**
     * Maps each queued download or resize task to the sized ImageID it serves; a resize queued
     * after a download reuses that key.
     */
    private HashMap<Thread, ImageID> _myThreads = new HashMap<Thread, ImageID>();
    /**
     * Callbacks waiting per sized key. A repeat request for a key present here is appended instead
     * of starting new work, and the entry is dropped once its waiters are notified.
     */
    private HashMap<ImageID, ArrayList<CallbackOptions>> _imageRequests = new HashMap<ImageID, ArrayList<CallbackOptions>>();
    private ImageIconCache _cache;
    private RequestProcessor _urlProcessor;
    private RequestProcessor _resizeProcessor;
    private static int CONCURRENT_URL_THREADS = 5;
    private static int CONCURRENT_RESIZE_THREADS = 3;

    public CachedImageFactory() {
        // Passed to ImageIconCache in milliseconds: a shrink every 300000 ms (5 minutes) with a
        // memory idle time of 600000 ms (10 minutes).
        this(5 * 60 * 1000, 10 * 60 * 1000);
    }

    public CachedImageFactory(int shrinkPeriod, int idleTime) {
        _cache = new ImageIconCache(shrinkPeriod, idleTime);
        _urlProcessor = new RequestProcessor("URL Processor", CONCURRENT_URL_THREADS, true);
        _resizeProcessor = new RequestProcessor("Resizing Processor", CONCURRENT_RESIZE_THREADS, true);
    }

    public synchronized void addImageIcon(Object id, ImageIcon imageIcon) {
        ImageID imgId = new ImageID(id, -1, -1);
        _cache.put(imgId, imageIcon);
    }

    public synchronized ImageIcon getImageIcon(Object id, ImageCallback cb) {
        return (ImageIcon) getImageGeneric(id, -1, -1, cb, true);
    }

    public synchronized ImageIcon getImageIcon(Object id, int width, int height, ImageCallback cb) {
        return (ImageIcon) getImageGeneric(id, width, height, cb, true);
    }

    /**
     * The given icon becomes the original for id first, so the sized lookup resizes it rather than
     * loading from id.
     */
    public synchronized ImageIcon resizeImageIcon(Object id, ImageIcon imageIcon, final int width, final int height, final ImageCallback cb) {
        addImageIcon(id, imageIcon);
        return getImageIcon(id, width, height, cb);
    }

    public synchronized void addImage(Object id, Image image) {
        ImageID imgId = new ImageID(id, -1, -1);
        _cache.put(imgId, new ImageIcon(image));
    }

    public synchronized Image getImage(Object id, ImageCallback cb) {
        return (Image) getImageGeneric(id, -1, -1, cb, false);
    }

    public synchronized Image getImage(Object id, int width, int height, ImageCallback cb) {
        return (Image) getImageGeneric(id, width, height, cb, false);
    }

    /**
     * With a callback, the sized Image arrives through it and null is returned. Without one, the
     * icon path loads and resizes on this thread.
     */
    public synchronized Image resizeImage(Object id, Image image, int width, int height, ImageCallback cb) {
        addImage(id, image);
        if (cb != null) {
            return getImage(id, width, height, cb);
        }
        ImageIcon icon = getImageIcon(id, width, height, cb);
        if (icon != null) {
            return icon.getImage();
        }
        return null;
    }

    public synchronized boolean contains(Object key) {
        ImageID imgId = new ImageID(key, -1, -1);
        return _cache.contains(imgId);
    }

    /**
     * A cache hit returns at once without invoking cb. Example: with a 128x128 original cached, a
     * request for 128 by -1 returns the original, while a request for 64x64 misses and needs work.
     */
    private synchronized Object getImageGeneric(Object id, int width, int height, ImageCallback cb, boolean returnImageIcon) {
        ImageID sizedKey = new ImageID(id, width, height);
        ImageID origKey = new ImageID(id, -1, -1);

        boolean done = false;
        ImageIcon image = null;
        if (_cache.contains(sizedKey)) {
            image = _cache.get(sizedKey);
            done = true;
        } else if (_cache.contains(origKey)) {
            image = _cache.get(origKey);
            if (!mustResize(sizedKey, image)) {
                done = true;
            }
        }

        if (!done) {
            if (cb == null) {
                image = getImageIconNonThreaded(id, width, height);
            } else {
                // The callback may fire before this returns: this happens when the id is an Image
                // or ImageIcon that needs no resize and cb does not ask for the AWT thread.
                getImageIconThreaded(id, width, height, new CallbackOptions(cb, returnImageIcon));
                return null;
            }
        }
        // image is null when the synchronous load failed, so both paths return null there.
        if(returnImageIcon)
            return image;
        else
            return image == null ? null : image.getImage();
    }

    /**
     * Builds the original first: a URL is downloaded on this thread, and an Image or ImageIcon id
     * serves as itself. It then resizes on this thread if needed and caches the sized copy.
     * Returns null when the download throws or the id type is unsupported.
     */
    private synchronized ImageIcon getImageIconNonThreaded(Object id, int width, int height) {
        final ImageID sizedKey = new ImageID(id, width, height);
        final ImageID origKey = new ImageID(id, -1, -1);

        ImageIcon icon = null;
        if (_cache.contains(origKey)) {
            icon = _cache.get(origKey);
        } else {
            if (id instanceof URL) {
                try {
                    icon = new ImageIcon(ImageFromUrlThread.getImage((URL) id));
                } catch (IOException ex) {
                    Logger.getLogger(CachedImageFactory.class.getName()).log(Level.SEVERE, null, ex);
                    return null;
                }
                _cache.put(origKey, icon);
            }
            else if (id instanceof Image) {
                addImage(id, (Image) id);
                icon = _cache.get(origKey);
            }
            else if (id instanceof ImageIcon) {
                addImageIcon(id, (ImageIcon) id);
                icon = _cache.get(origKey);

            } else {
                Logger.getLogger(CachedImageFactory.class.getName()).log(Level.SEVERE, "Original image not found.");
                return null;
            }
        }

        if (mustResize(sizedKey, icon)) {
            icon = new ImageIcon(ImageSizerThread.resize(icon.getImage(), width, height));
            _cache.put(sizedKey, icon);
        }
        return icon;
    }

    private synchronized void getImageIconThreaded(Object id, int width, int height, CallbackOptions cb) {
        ImageID sizedKey = new ImageID(id, width, height);
        ImageID origKey = new ImageID(id, -1, -1);

        // A request for the same sized key is already in flight, so this one waits on its result
        // instead of starting another download or resize.
        if (_imageRequests.containsKey(sizedKey)) {
            _imageRequests.get(sizedKey).add(cb);
        } else {
            boolean done = false;
            // A cached original, or an Image or ImageIcon id stored below, goes straight to
            // resizing or to the callback; only a URL id needs a download first.
            if (_cache.contains(origKey)) {
                done = true;
            }

            if (!done) {
                if (id instanceof Image) {
                    addImage(id, (Image) id);
                    done = true;
                }
                else if (id instanceof ImageIcon) {
                    addImageIcon(id, (ImageIcon) id);
                    done = true;
                }
                else if (id instanceof URL) {                    
                    ArrayList<CallbackOptions> cbs = new ArrayList<CallbackOptions>();
                    cbs.add(cb);
                    // Both maps are filled before posting, since the worker's report locks this
                    // factory and looks up the same entries.
                    _imageRequests.put(sizedKey, cbs);
                    ImageFromUrlThread imgFromUrlThread = new ImageFromUrlThread((URL) id, this);
                    _myThreads.put(imgFromUrlThread, sizedKey);
                    _urlProcessor.post(imgFromUrlThread);
                } else {
                    Logger.getLogger(CachedImageFactory.class.getName()).log(Level.SEVERE, "Original image not found.");
                }
            }

            if(done) {
                ImageIcon icon = _cache.get(origKey);
                if (mustResize(sizedKey, icon)) {
                    ArrayList<CallbackOptions> cbs = new ArrayList<CallbackOptions>();
                    cbs.add(cb);
                    _imageRequests.put(sizedKey, cbs);
                    ImageSizerThread sizer = new ImageSizerThread(icon.getImage(), width, height, this);
                    _myThreads.put(sizer, sizedKey);
                    _resizeProcessor.post(sizer);
                } else {
                    // Nothing to do: the callback fires now and no entry is left in
                    // _imageRequests.
                    doCallback(sizedKey, cb.cb, cb.returnImageIcon ? icon : icon.getImage());
                }
            }
        }
    }

    public synchronized void imageFromUrlReady(ImageFromUrlThread thread, Image image) {
        ImageID composite = _myThreads.get(thread);

        ImageIcon ii = new ImageIcon(image);
        // Example: a 400x300 download for (200, -1) does not match the derived 200x150, so the
        // original is cached and a resize is queued under the same key. The waiters stay in
        // _imageRequests until imageSizerReady.
        if (mustResize(composite, ii)) {
            // The requested dimensions don't match the original dimensions
            // so resize.
            ImageID original = new ImageID(composite._id, -1, -1);
            _cache.put(original, ii);

            ImageSizerThread sizer = new ImageSizerThread(image, composite._width, composite._height, this);
            _myThreads.put(sizer, composite);
            _resizeProcessor.post(sizer);
        } else {
            // We don't need the original dimensions cached separately,
            // because the dimensions of the image we've downloaded
            // already match the requested ones.
            _cache.put(composite, ii);
            notifyAllReady(composite, ii);
            
            _imageRequests.remove(composite);
        }
        _myThreads.remove(thread);
    }

    /**
     * Every waiter on that sized key is told of the failure and the request is forgotten, so a
     * later request downloads again.
     */
    public synchronized void imageFromUrlFailed(ImageFromUrlThread thread, Exception ex) {
        final ImageID key = _myThreads.get(thread);
        
        notifyAllFailed(key, ex);
        
        _imageRequests.remove(key);
        _myThreads.remove(thread);
    }

    /**
     * The resized copy is cached under its sized key so later lookups hit it directly.
     */
    public synchronized void imageSizerReady(ImageSizerThread thread, Image image) {
        final ImageID imageId = _myThreads.get(thread);
        ImageIcon ii = new ImageIcon(image);
        _cache.put(imageId, ii);

        notifyAllReady(imageId, ii);
        _imageRequests.remove(imageId);
        _myThreads.remove(thread);
    }

    public synchronized void imageSizerFailed(ImageSizerThread thread, Exception ex) {
        final ImageID key = _myThreads.get(thread);

        notifyAllFailed(key, ex);
        
        _imageRequests.remove(key);
        _myThreads.remove(thread);
    }

    /**
     * A -1 in one dimension is derived from the other, keeping the icon's aspect ratio; -1 in both
     * means the original size, which never needs resizing. Example: for a 400x300 icon, (200, -1)
     * gives height round(300/400*200)=150, so resizing is needed, while (400, -1) gives 300 and it
     * is not.
     */
    private static boolean mustResize(ImageID id, ImageIcon icon) {
        int width = id._width;
        int height = id._height;
        if (width == -1 && height == -1) {
            width = icon.getIconWidth();
            height = icon.getIconHeight();
        } else if (width == -1) {
            width = calculateRelativeX(icon.getIconWidth(), icon.getIconHeight(), height);
        } else if (height == -1) {
            height = calculateRelativeY(icon.getIconWidth(), icon.getIconHeight(), width);
        }
        return icon.getIconWidth() != width || icon.getIconHeight() != height;
    }

    private static int calculateRelativeY(float origW, float origH, float w) {
        return Math.round(origH / origW * w);
    }

    private static int calculateRelativeX(float origW, float origH, float h) {
        return Math.round(origW / origH * h);
    }
    
    /**
     * Each waiter gets an ImageIcon or its Image, as it asked. An exception from one callback is
     * swallowed so the rest are still notified. Callers hold the factory lock, so direct callbacks
     * run while it is held.
     */
    private void notifyAllReady(final ImageID key, final ImageIcon icon) {
        
        ArrayList<CallbackOptions> al = _imageRequests.get(key);
        for (int i = 0; i < al.size(); i++) {
            CallbackOptions callbackOpts = al.get(i);
            try {
                if(callbackOpts.returnImageIcon)
                    doCallback(key, callbackOpts.cb, icon);
                else
                    doCallback(key, callbackOpts.cb, icon.getImage());
            } catch (Exception ex) {
            }
        }
        
    }
    
    /**
     * Uses the same dispatch as doCallback: queued to the AWT event thread when the callback asks
     * for it, otherwise called on the reporting thread.
     */
    private void notifyAllFailed(final ImageID imageId, final Exception ex) {
        ArrayList<CallbackOptions> al = _imageRequests.get(imageId);
        for (int i = 0; i < al.size(); i++) {
            try {
                final CallbackOptions callbackOpts = al.get(i);
                if (callbackOpts.cb.needAwtThread()) {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            callbackOpts.cb.imageFailed(imageId, ex);
                        }
                    });
                } else {
                    callbackOpts.cb.imageFailed(imageId, ex);
                }
            } catch (Exception exc) {
            }
        }
        
    }

    /**
     * invokeLater runs AWT-bound callbacks after this returns; others run immediately on the
     * calling thread.
     */
    private void doCallback(final ImageID key, final ImageCallback cb, final Object image) {
        if (cb.needAwtThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    cb.imageReady(key, image);
                }
            });
        } else {
            cb.imageReady(key, image);
        }
    }
    
    /**
     * Pairs a waiting callback with whether it wants an ImageIcon (true) or a plain Image.
     */
    private class CallbackOptions {
        ImageCallback cb;
        boolean returnImageIcon;
        
        public CallbackOptions(ImageCallback cb, boolean returnImageIcon) {
            this.cb = cb;
            this.returnImageIcon = returnImageIcon;
        }
    }
}
