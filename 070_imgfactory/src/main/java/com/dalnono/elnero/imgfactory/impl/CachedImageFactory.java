package com.dalnono.elnero.imgfactory.impl;

import com.dalnono.elnero.imgfactory.ImageCache;
import com.dalnono.elnero.typing.types.Attachment;
import com.dalnono.elnero.typing.types.Attachments;
import com.dalnono.elnero.util.FastURL;
import com.dalnono.elnero.util.FileStore;
import com.dalnono.elnero.util.FileUtilities;
import com.dalnono.elnero.util.ImageCallback;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import org.openide.util.Exceptions;
import org.openide.util.RequestProcessor;

import sun.awt.shell.ShellFolder;

/**
 * Implementation that uses threads and caching for images.
 */
class CachedImageFactory extends ImageCache implements ImageFromUrlCallback, ImageFromFileCallback, ImageSizerCallback
{
    // Who's who threads
    private HashMap<Thread, FastURL> _urlThreads = new HashMap<Thread, FastURL>();
    /**
     * Maps each running file fetch to its File or Attachment key, so the completion callback can
     * find which requests it serves.
     */
    private HashMap<Thread, Object> _fileThreads = new HashMap<Thread, Object>();
    /**
     * Maps each running resize to the exact ImageID it will produce.
     */
    private HashMap<Thread, ImageID> _sizerThreads = new HashMap<Thread, ImageID>();
    
    // One image request will have more than one callback in case of multiple requesters
    private HashMap<ImageID, ArrayList<CallbackOptions>> _imageRequests = new HashMap<ImageID, ArrayList<CallbackOptions>>();
    
    // The cache for images
    private static HashMap<String, ImageIcon> _extIcons;
    /**
     * Cache entries use ImageID; width and height of -1 mark the original, unresized image.
     */
    private ImageIconCache _cache;
    
    // The threading
    private RequestProcessor _fetchProcessor, _resizeProcessor;
    private static int CONCURRENT_FETCH_THREADS = 5;
    private static int CONCURRENT_RESIZE_THREADS = 3;
    private static final boolean DEBUG = false;
    
    
    public CachedImageFactory() {
        // Defaults are 5 minutes (300000 ms) for the cache timeout and 10 minutes (600000 ms) for
        // the purge interval.
        this(5 * 60 * 1000, 10 * 60 * 1000);
    }
    
    public CachedImageFactory(int cacheTimeout, int cachePurgeInterval) {
        _extIcons = new HashMap<String, ImageIcon>();
        _cache = new ImageIconCache(cacheTimeout, cachePurgeInterval);
        // The flag passed last lets posted tasks be interrupted.
        _fetchProcessor = new RequestProcessor("Image Fetch Processor", CONCURRENT_FETCH_THREADS, true);
        _resizeProcessor = new RequestProcessor("Resizing Processor", CONCURRENT_RESIZE_THREADS, true);
    }
    
    // Image cache part
    @Override
    public synchronized void addImageIcon(Object key, ImageIcon image) {
        // Stored as the original size (-1, -1), so sized requests for the same key can be resized
        // from it.
        ImageID id = new ImageID(key, -1, -1);
        _cache.put(id, image);
    }
    
    @Override
    public synchronized ImageIcon getImageIcon(Object key, ImageCallback cb) {
        return (ImageIcon) getImageGeneric(key, -1, -1, cb, true);
    }
    
    @Override
    public synchronized ImageIcon getImageIcon(Object key, int width, int height, ImageCallback callback) {
        return (ImageIcon) getImageGeneric(key, width, height, callback, true);
    }
    
    @Override
    public synchronized ImageIcon resizeImageIcon(Object key, ImageIcon icon, int width, int height, ImageCallback callback) {
        // The icon is stored as the key's original first, so the lookup that follows resizes it
        // instead of fetching it.
        addImageIcon(key, icon);
        return getImageIcon(key, width, height, callback);
    }
    
    @Override
    public synchronized void addImage(Object key, Image image) {
        ImageID id = new ImageID(key, -1, -1);
        _cache.put(id, new ImageIcon(image));
    }
    
    @Override
    public synchronized Image getImage(Object key, ImageCallback callback) {
        return (Image) getImageGeneric(key, -1, -1, callback, false);
    }
    
    @Override
    public synchronized Image getImage(Object key, int width, int height, ImageCallback callback) {
        return (Image) getImageGeneric(key, width, height, callback, false);
    }
    
    @Override
    public synchronized Image resizeImage(Object key, Image image, int width, int height, ImageCallback callback) {
        addImage(key, image);
        return getImage(key, width, height, callback);
    }
    
    @Override 
    public synchronized boolean contains(Object key) {
        ImageID id = new ImageID(key, -1, -1);
        return _cache.contains(id);
    }

    /**
     * Not synchronized, unlike the other methods. Only the original-size entry is removed; resized
     * entries for this key stay in the cache.
     */
    @Override
    public void remove(Object key) {
        ImageID id = new ImageID(key, -1, -1);
        _cache.remove(id, true);
    }

    /* There are many cases to consider:
     * 1. just a URL ... but we might already have it on disk, or in the process of getting it
     * 2. a URL and dimensions
     * 3. just a URL and callback
     * 4. a URL, dimensions, and callback, 
     * 5. ALL of the above (+- file, +- attachment)
     *
     * Plus always consider, what happens if we have not dealt with one of these objects yet
     */
    
    
    /**
     * This method caters for all possible image requirements, with IDs unique to the required image
     * 
     * */
    synchronized private Object getImageGeneric(Object key, int width, int height, ImageCallback cb, boolean returnIcon) {
        
        // If we have been passed just an attachment we just want the primary image
        if (key instanceof Attachments) {
            // An Attachments object is replaced by its primary image, which then serves as the
            // real key for every cache entry.
            key = ((Attachments)key).getPrimaryImage();
            if (key==null) return null;
        }        

        ImageID id = new ImageID(key, width, height);
        ImageID idDefault = new ImageID(key, -1, -1);

        ImageIcon ii = null;
        boolean cached = false;
        // Three outcomes: an exact cached size, a cached original that already has the wanted
        // size, or neither, which means a load or resize.
        if (_cache.contains(id)) {
            // We have an exact match for what we want - just return
            ii = (ImageIcon) _cache.get(id);
            cached = true;
        } else if  (_cache.contains(idDefault)) {
            //  We don't have an exact match, but we have an upscalable match...
            ii = (ImageIcon) _cache.get(idDefault);
            // ... so resize it
            if (!mustResize(id, ii)) {
                cached = true;
            }
        }

        if (!cached) {
            // If we have a callback, use rather another thread
            if (cb != null) {
                getImageIconThreaded(key, width, height, new CallbackOptions(cb, returnIcon));
                return null;
            } 
            // Without a callback, loading and resizing block the caller while this object's lock
            // is held.
            ii = getImageIconNonThreaded(key, width, height);
        }
        if (!returnIcon && ii!=null) return ii.getImage();
        return ii;
    }

    
    /**
     * Generates an ImageIcon from an Object (always unique) and possibly width and height
     */
    synchronized private ImageIcon getImageIconNonThreaded(Object key, int width, int height) {
        // Shouldn't be the reason, but obviously this method can be called directly,
        // so we should check whether we have it, rather than simply featch it
        ImageID id = new ImageID(key, width, height);
        ImageID idDefault = new ImageID(key, -1, -1);
        
        ImageIcon ii = null;
        // Only the original is checked here, so an exact resized entry already in the cache is
        // built again and replaced.
        if (_cache.contains(idDefault)) {    
            ii = _cache.get(idDefault);
        } else {
            // We don't have the default version - so create it
            if (key instanceof FastURL) {
                try {
                    ii = new ImageIcon(ImageFromUrlThread.getImage(((FastURL)key).getURL()));
                } catch (IOException ex) {
                    Logger.getLogger(CachedImageFactory.class.getName()).log(Level.SEVERE, ex.getMessage()+": could not load image from URL (1) "+key, ex);
                    return null;
                }
                _cache.put(idDefault, ii);
            } else if (key instanceof File) {
                File f = (File)key;
                try {
                    BufferedImage bi = ImageFromFileThread.getImage(f);    
                    if (bi!=null) {
                        ii = new ImageIcon(bi);
                    } else {
                        // Files that do not decode as images get the system icon for their
                        // extension.
                        ii = getShellIcon(f);
                        if (ii == null) return null;
                    }
                } catch (IOException ex) {
                    Logger.getLogger(CachedImageFactory.class.getName()).log(Level.SEVERE, ex.getMessage()+": could not load image from file "+f.getAbsolutePath(), ex);
                    return null;
                }
                _cache.put(idDefault, ii);
            } else if (key instanceof Attachment) {
                Attachment a = (Attachment)key;
                try {
                    BufferedImage bi = ImageFromFileThread.getImage(FileStore.getDefault().get(a.getId()));
                    if (bi!=null) {
                        ii = new ImageIcon(bi);
                    } else {
                        // The file name is used only for its extension; getShellIcon creates a
                        // temp file when that path does not exist.
                        ii = getShellIcon(new File(a.getFileName()));
                        if (ii == null) return null;
                    }
                } catch (IOException ex) {
                    Logger.getLogger(CachedImageFactory.class.getName()).log(Level.SEVERE, ex.getMessage()+": could not load image from attachment (1) "+a, ex);
                    return null;
                }
                _cache.put(idDefault, ii);
            } else if (key instanceof Image) {
                // Image and ImageIcon keys are their own content and are stored under themselves.
                addImage(key, (Image)key);
                ii = _cache.get(idDefault);
            } else if (key instanceof ImageIcon) {
                addImageIcon(key, (ImageIcon)key);
                ii = _cache.get(idDefault);
            } else {
                Logger.getLogger(CachedImageFactory.class.getName()).log(Level.SEVERE, "Original image not found. (1)");
                return null;
            }
            // Now we have the default version, so continue
        }
           
        // Resize the default version if the requested size differs
        if (mustResize(id, ii)) {
            ImageIcon ii2 = new ImageIcon(ImageSizerThread.resize(ii.getImage(), width, height));
            _cache.put(id, ii2);
            ii = ii2;
        }
        return ii;
    }
    
    /**
     * This uses threads to get/process images and reports the result through the callback
     * @param key
     * @param width
     * @param height
     * @param cbOpt 
     */
    synchronized private void getImageIconThreaded(Object key, int width, int height, CallbackOptions cbOpt) {
        ImageID id = new ImageID(key, width, height);
        ImageID idDefault = new ImageID(key, -1, -1);
        
        // Requests are merged per exact ImageID; a later caller only joins the list, and the first
        // fetch or resize serves everyone.
        if (_imageRequests.get(id)!=null) {
            // someone else has already requested it
            // just add the callback to the existing list
            _imageRequests.get(id).add(cbOpt);
        } else {
            boolean found = false;
            // just notify immediately?
            if (_cache.contains(idDefault)) {
                found = true;
            } else if (key instanceof Image) {
                addImage(key, (Image)key);
                found = true;
            } else if (key instanceof ImageIcon) {
                addImageIcon(key, (ImageIcon)key);
                found = true;
            } else {                
                ArrayList<CallbackOptions> l = new ArrayList<CallbackOptions>();
                l.add(cbOpt);
                // The request is registered before the fetch starts, so imageOriginalReady finds
                // it by key when the load finishes.
                _imageRequests.put(id, l);

                // Start fetch thread - the Thread and Object maps are to be able to link the threads to their outputs later
                if (key instanceof FastURL) {
                    try {
                        FastURL f_url = (FastURL)key;
                        // Another size of the same key may already be loading; that fetch will
                        // serve this request too, so no second fetch is started.
                        if (!_urlThreads.containsValue(f_url)) {
                            ImageFromUrlThread IFUT = new ImageFromUrlThread(f_url.getURL(), this);
                            _urlThreads.put(IFUT, f_url);
                            _fetchProcessor.post(IFUT);
                        }
                    } catch (IOException ex) {
                        Logger.getLogger(CachedImageFactory.class.getName()).log(Level.SEVERE, ex.getMessage()+": could not load image from URL (2) "+key, ex);
                        notifyAllFailed(id, ex);
                        _imageRequests.remove(id);
                    }
                } else if (key instanceof File) {
                    File f = (File)key;
                    if (!_fileThreads.containsValue(f)) {
                        ImageFromFileThread IFFT = new ImageFromFileThread(f, this);
                        _fileThreads.put(IFFT, f);
                        _fetchProcessor.post(IFFT);
                    }
                } else if (key instanceof Attachment) {
                    Attachment a = (Attachment)key;
                    try {
                        if (!_fileThreads.containsValue(a)) {
                            File f = FileStore.getDefault().get(a.getId());
                            ImageFromFileThread IFFT = new ImageFromFileThread(f, this);
                            _fileThreads.put(IFFT, a);
                            _fetchProcessor.post(IFFT);
                        }
                    } catch (FileNotFoundException ex) {
                        Logger.getLogger(CachedImageFactory.class.getName()).log(Level.SEVERE, ex.getMessage()+": could not load image from attachment (2) "+a, ex);
                        notifyAllFailed(id, ex);
                        _imageRequests.remove(id);
                    }
                } else {
                    // The request stays registered with nothing to complete it, so this callback
                    // is never called.
                    Logger.getLogger(CachedImageFactory.class.getName()).log(Level.SEVERE, "Original image not found. (2): {0}", key.toString());
                }
            }
            
            // Found is set only when the original is already in the cache, so both branches below
            // can answer without a fetch.
            if (found) {
                ImageIcon ii = _cache.get(idDefault);
                // now see if we need to get a differently sized image before getting the callback
                // (this will also catch URLs in the cache)
                if (mustResize(id, ii)) {
                    // Queue a resize; the callback is made once it is done
                    ArrayList<CallbackOptions> l = new ArrayList<CallbackOptions>();
                    l.add(cbOpt);
                    // Registered before posting, so imageSizerReady finds the waiting callbacks
                    // under this id.
                    _imageRequests.put(id, l);
                    
                    ImageSizerThread IST = new ImageSizerThread(ii.getImage(), width, height, this);
                    _sizerThreads.put(IST, id);
                    _resizeProcessor.post(IST);
                } else {
                    // Notify the call-back immediately
                    doCallback(id, cbOpt.cb, cbOpt.returnImageIcon?ii:ii.getImage());
                }
            }
        }        
    }

    // --- Some private callback processors ---

    // The image extracted from a URL, entry image or file is ready
    // Trying to get it into the cache and call back all the threads waiting for it
    private void imageOriginalReady(Object key, Image image) {        
        // Runs inside a synchronized callback, so _imageRequests cannot change while it is being
        // iterated.
        ImageIcon ii = new ImageIcon(image);
        ImageID idDefault = new ImageID(key, -1, -1);
        _cache.put(idDefault, ii);
        
        // Resize all the images to the sizes that they want
        Iterator<Map.Entry<ImageID, ArrayList<CallbackOptions>>> it = _imageRequests.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry pairs = (Map.Entry) it.next();
            ImageID id = (ImageID) pairs.getKey();
            // Every pending request for this key is served by one load, each at its own requested
            // size.
            if (id.Key.equals(key)) {            
                if (mustResize(id, ii))
                // Run a resizer thread
                {
                    ImageSizerThread IST = new ImageSizerThread(ii.getImage(), id.Width, id.Height, this);
                    _sizerThreads.put(IST, id);
                    _resizeProcessor.post(IST);
                } else
                // we got what we need, so add to the immediate cache and call back
                {
                    // Sizes that need no resize are stored under their own ID too, so later
                    // lookups match them exactly.
                    if (!id.equals(idDefault)) _cache.put(id, ii);
                    notifyAllReady(id, ii);
                    // Removal goes through the iterator; a resize request stays registered until
                    // imageSizerReady removes it.
                    it.remove(); // avoids a ConcurrentModificationException
                }
            }
        }
    }

    private void imageOriginalFailed(Object key, Exception ex) {
        // Failure callback for all the threads waiting for it
        Iterator<Map.Entry<ImageID, ArrayList<CallbackOptions>>> it = _imageRequests.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pairs = (Map.Entry) it.next();
            ImageID id = (ImageID) pairs.getKey();
            if (id.Key.equals(key)) {
                notifyAllFailed(id, ex);
                it.remove(); // avoids a ConcurrentModificationException
            }
        }
    }
    
    @Override
    public synchronized void imageFromUrlReady(ImageFromUrlThread caller, Image image) {
        // The url is looked up before the thread entry is removed; the other way round would pass
        // a null key.
        imageOriginalReady(_urlThreads.get(caller), image);
        _urlThreads.remove(caller);
    }

    @Override
    public synchronized void imageFromUrlFailed(ImageFromUrlThread caller, Exception ex) {
        imageOriginalFailed(_urlThreads.get(caller), ex);
        _urlThreads.remove(caller);
    }

    @Override
    public synchronized void imageFromFileReady(ImageFromFileThread caller, Image image) {
        Object key = _fileThreads.get(caller);
        // A file that does not decode still gets an icon: the system icon for its extension.
        if (image==null) {
            if (key instanceof Attachment) {
                Attachment a = (Attachment)key;
                try {
                    ImageIcon shell = getShellIcon(FileStore.getDefault().get(a.getId()));
                    if (shell != null) image = shell.getImage();
                } catch (FileNotFoundException ex) {
                    Exceptions.printStackTrace(ex);
                }
            }
            if (key instanceof File) {
                File f = (File)key;
                ImageIcon shell = getShellIcon(f);
                if (shell != null) image = shell.getImage();
            }
        }
        if (image == null) {
            imageOriginalFailed(key, new IOException("No image or icon available for " + key));
        } else {
            imageOriginalReady(key, image);
        }
        _fileThreads.remove(caller);
    }

    @Override
    public synchronized void imageFromFileFailed(ImageFromFileThread caller, Exception ex) {
        imageOriginalFailed(_fileThreads.get(caller), ex);
        _fileThreads.remove(caller);
    }

    @Override
    public synchronized void imageSizerReady(ImageSizerThread caller, Image image) {
        // Get the ID and put the new image in the cache
        ImageID id = _sizerThreads.get(caller);
        // A resize finishes exactly one ImageID, so only the callbacks registered under it are
        // notified.
        ImageIcon ii = new ImageIcon(image);
        _cache.put(id, ii);
        // Try to make the callback that was waiting for this image
        notifyAllReady(id, ii);
        // Remove the id from the thread request list
        _imageRequests.remove(id);
        _sizerThreads.remove(caller);
    }

    @Override
    public synchronized void imageSizerFailed(ImageSizerThread caller, Exception ex) {
        ImageID id = _sizerThreads.get(caller);
        notifyAllFailed(id, ex);
        _imageRequests.remove(id);
        _sizerThreads.remove(caller);
    }

    // --- Some stateless utility functions ---
    
    private static boolean mustResize(ImageID id, ImageIcon ii) {
        int w_to = id.Width;
        int h_to = id.Height;

        // -1 on both sides means original size, which never needs a resize.
        if (w_to == -1 && h_to == -1) {
            w_to = ii.getIconWidth();
            h_to = ii.getIconHeight();
        } else if (w_to == -1) {
            w_to = calculateRelativeX(ii.getIconWidth(), ii.getIconHeight(), h_to);
        } else if (h_to == -1) {
            h_to = calculateRelativeY(ii.getIconWidth(), ii.getIconHeight(), w_to);
        }

        return ii.getIconWidth()!=w_to || ii.getIconHeight()!=h_to;
    }
    
    /**
     * Scales height to keep the ratio: w1=200, h1=100, w2=50 gives round(25.0)=25.
     */
    private static int calculateRelativeY(float w1, float h1, float w2) {
        return Math.round(h1 / w1 * w2);
    }

    /**
     * Scales width to keep the ratio: w1=200, h1=100, h2=50 gives round(100.0)=100.
     */
    private static int calculateRelativeX(float w1, float h1, float h2) {
        return Math.round(w1 / h1 * h2);
    }

    // Utility function to make all callbacks waiting for a specific image
    private void notifyAllReady(ImageID id, ImageIcon ii) {
        ArrayList<CallbackOptions> l = _imageRequests.get(id);
        for (int i = 0; i < l.size(); i++) {
            CallbackOptions cbOpt = l.get(i);
            try {
                // Each requester gets the type it asked for: an ImageIcon or a bare Image.
                doCallback(id, cbOpt.cb, cbOpt.returnImageIcon ? ii : ii.getImage());
            } catch (Exception ex) {
            }
        }
    }

    // Utility function to notify all failures waiting for a specific image
    private void notifyAllFailed(final ImageID id, final Exception ex) {
        ArrayList<CallbackOptions> l = _imageRequests.get(id);
        for (int i = 0; i < l.size(); i++) {
            try {
                final CallbackOptions cbOpt = l.get(i);

                if (cbOpt.cb.needAwtThread()) {
                    javax.swing.SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            cbOpt.cb.imageFailed(id, ex);
                        }
                    });
                } else {
                    cbOpt.cb.imageFailed(id, ex);
                }

            } catch (Exception ex1) {
            }
        }
    }

    // Utility function to correctly execute callbacks on the AWT Dispatch thread when necessary
    private void doCallback(final ImageID id, final ImageCallback cb, final Object ii) {
        // Callbacks that need the AWT event thread are queued there with invokeLater and run after
        // this lock is released.
        if (cb.needAwtThread()) {
            javax.swing.SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    cb.imageReady(id.Key, ii);
                }
            });
        } else {
            cb.imageReady(id.Key, ii);
        }
    }
    
    /**
     * Icons are cached per extension, so all files of one type share one icon.
     */
    private ImageIcon getShellIcon(File f) { 
        String ext = FileUtilities.getFileExtension(f);
        ImageIcon ii = null;
        if (_extIcons.containsKey(ext)) {
            ii = _extIcons.get(ext);
        } else {      
            try {
                if (!f.exists()) {
                    // The shell needs an existing file to pick an icon, so a temp file with the
                    // same extension stands in and is deleted on exit.
                    f = File.createTempFile("elnero_att_icon", "."+ext);
                    f.deleteOnExit();
                }
                
                java.awt.Image img = sun.awt.shell.ShellFolder.getShellFolder(f).getIcon(true);
                if (img!=null) {
                    ii = new ImageIcon(img);
                }
                // .ico files are not cached by extension, since each such file may show its own
                // icon.
                if (!ext.toLowerCase().equals("ico"))
                    _extIcons.put(ext, ii);
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        return ii;
    }
    
    private class CallbackOptions {
        public ImageCallback cb;
        public boolean returnImageIcon;     
        public CallbackOptions(ImageCallback cb, boolean returnImageIcon) {
            this.cb = cb;
            this.returnImageIcon = returnImageIcon;
        }
    }
}
