/*
 * Serves images by key (URL, file, attachment, Image or ImageIcon), optionally scaled to a width
 * and height, from a cache that keeps each original under the size -1 x -1 and each scaled copy
 * under its own size. A request without a callback loads and scales the image on the calling
 * thread. A request with a callback is recorded in _imageRequests by image id, and a fetch worker
 * and then a resize worker are posted to RequestProcessor pools. The workers report back through
 * the ready/failed methods, which find the pending key in _urlThreads, _fileThreads or
 * _sizerThreads and notify every waiting callback. The request methods and worker callbacks
 * synchronize on this instance and share the maps under that lock. A key that fails twice becomes
 * dead and is refused until resetFailedImages clears it.
 */
package com.dalnono.elnero.imgfactory.impl;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.imgfactoryapi.ImageCache;
import com.dalnono.elnero.typing.types.Attachment;
import com.dalnono.elnero.typing.types.Attachments;
import com.dalnono.elnero.util.FastURL;
import com.dalnono.elnero.util.FileStore;
import com.dalnono.elnero.util.FileUtilities;
import com.dalnono.elnero.util.ImageCallback;
import com.dalnono.elnero.util.ImageUtils;
import com.dalnono.elnero.util.ThreadUtil;
import com.dalnono.elnero.util.ui.privacymode.PrivacyMode;
import com.dalnono.elnero.util.ui.privacymode.PrivacyModeSettings;
import com.dalnono.elnero.util.ui.privacymode.PrivacyModeStrategy;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ForkJoinPool;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileView;
import javax.swing.plaf.FileChooserUI;

import org.openide.util.Exceptions;
import org.openide.util.ImageUtilities;
import org.openide.util.RequestProcessor;
import org.openide.util.Utilities;

import sun.awt.shell.ShellFolder;

/**
 * Image cache
 *
 * Provides requested images (original or sized) to requesting objects. The
 * function addImage() puts an image in the cache from a specified source.
 *
 * Images are cached by the ImgFactory for future requests.
 */
class CachedImageFactory extends ImageCache implements ImageFromUrlCallback, ImageFromFileCallback, ImageSizerCallback {

    /**
     * Pending asynchronous requests: each requested image id maps to the callbacks waiting for it.
     * An entry lives from the first threaded request until that id is delivered or fails, and
     * later requests for the same id just join the list.
     */
    private HashMap<ImageID, ArrayList<ImageCallback>> _imageRequests;
    /**
     * Shell icons by file extension, so each type icon is looked up once.
     */
    private HashMap<String, Image> _extImages;
    /**
     * In-flight URL fetch workers and the URL each one loads. Its size throttles new URL fetches,
     * and its values prevent a second download of a URL that is already being fetched.
     */
    private HashMap<Thread, FastURL> _urlThreads;
    /**
     * In-flight resize workers mapped to the sized image id each one produces.
     */
    private HashMap<Thread, ImageID> _sizerThreads;
    /**
     * In-flight file fetch workers mapped to the File or Attachment each one loads; the
     * ready/failed handlers use that value as the key for matching pending requests.
     */
    private HashMap<Thread, Object> _fileThreads;
    private SwappingImageCache _cache;
    private RequestProcessor _fetchProcessor;
    private RequestProcessor _resizeProcessor;
    /**
     * Keys that failed a second time; getImageInternal returns null for them at once.
     */
    private Set<Object> _deadImageCache = new HashSet<>();
    /**
     * Keys that failed once; a further failure moves them to the dead set.
     */
    private Set<Object> _failedImageCache;

    /**
     * Upper bound on outstanding URL workers; beyond it, new URL requests fail immediately.
     */
    private static final int MAX_URL_THREADS = 20;
    private static final int CONCURRENT_FETCH_THREADS = 10;
    /**
     * The resize pool width follows the common fork-join pool parallelism.
     */
    private static final int CONCURRENT_RESIZE_THREADS = ForkJoinPool.getCommonPoolParallelism();

    private static final boolean DEBUG = false;

    public CachedImageFactory() {
        // Defaults: shrink interval 5 * 60000 = 300000 and idle limit 10 * 60000 = 600000, in the
        // units SwappingImageCache uses, with at most 200 images in memory.
        this(5 * 60000, 10 * 60000, 200);
    }

    public CachedImageFactory(int memoryShrinkInterval, int maxMemoryIdleTime, int maxMemoryImages) {
        _extImages = new HashMap<>();
        _failedImageCache = new HashSet<>();
        _fileThreads = new HashMap<>();
        _imageRequests = new HashMap<>();
        _sizerThreads = new HashMap<>();
        _urlThreads = new HashMap<>();

        _cache = new SwappingImageCache(memoryShrinkInterval, maxMemoryIdleTime, maxMemoryImages);
        // The fetch pool runs up to 10 workers at once; both pools are created with
        // interruptThread set to true.
        _fetchProcessor = new RequestProcessor("Image Fetch Processor", CONCURRENT_FETCH_THREADS, true);
        _resizeProcessor = new RequestProcessor("Resizing Processor", CONCURRENT_RESIZE_THREADS, true);
    }

    /**
     * Null images are skipped, so a failed decode never creates an entry. Images wider or taller
     * than 1024 pixels are still cached but logged as a warning.
     */
    private void addToCache(final ImageID imageId, final Image image) {
        if (image != null) {
            int width = image.getWidth(null);
            int height = image.getHeight(null);
            if (width > 1024 || height > 1024) {
                String msg = String.format("Adding large image to cache: (%dx%d) %s",
                        width, height, imageId.Key.toString());
                Logger.getLogger(getClass().getName()).warning(msg);
            }
            _cache.put(imageId, image);
        }
    }

    @Override
    public synchronized void addImage(Object newImageKey, Image image) {
        // The -1 x -1 id marks the original, unscaled image for this key.
        final ImageID imageId = new ImageID(newImageKey, -1, -1);
        addToCache(imageId, image);
    }

    public synchronized Image getImage(final GraphID graphID, Object imageKey, ImageCallback cb) {
        return getImageInternal(imageKey, -1, -1, cb);
    }

    @Override
    public synchronized Image getImage(final GraphID graphID, Object imageKey, int width, int height, final ImageCallback cb) {
        return getImageInternal(imageKey, width, height, cb);
    }

    @Override
    public synchronized Image resizeImage(GraphID graphID, Object newImageKey, Image originalImage, int width, int height, ImageCallback cb) {
        // Stores the given image as the original of newImageKey first, so the sized request that
        // follows finds it cached and either returns it or only has to resize it.
        addImage(newImageKey, originalImage);
        return getImage(newImageKey, width, height, cb);
    }

    @Override
    public synchronized boolean contains(Object imageKey) {
        // Only the original-size entry is checked; a cached scaled copy alone does not count.
        final ImageID imageIdOriginal = new ImageID(imageKey, -1, -1);
        return _cache.contains(imageIdOriginal);
    }

    @Override
    public void remove(Object imageKey) {
        final ImageID imageIdOriginal = new ImageID(imageKey, -1, -1);
        _cache.remove(imageIdOriginal, true);
    }


    /**
     * Returns the image immediately when it is cached at the requested size, or when the cached
     * original already has that size. Otherwise a request with a callback goes asynchronous and
     * returns null, and a request without a callback loads synchronously. Dead keys and
     * Attachments with no primary image yield null.
     */
    private synchronized Image getImageInternal(Object imageKey, int width, int height, final ImageCallback cb) {
        if (_deadImageCache.contains(imageKey)) {
            return null;
        }

        // An Attachments collection is resolved to its primary image, which then serves as the
        // cache key.
        if (imageKey instanceof Attachments) {
            final Attachments atts = (Attachments) imageKey;
            imageKey = atts.getPrimaryImage();
            if (imageKey == null) {
                return null;
            }
        }

        final ImageID imageId = new ImageID(imageKey, width, height);
        final ImageID imageIdOriginal = new ImageID(imageKey, -1, -1);

        Image image = null;
        boolean found = false;
        // Lookup order is exact size first, then the original. For example, a 64 x -1 request for
        // a 64x48 original matches the original, because mustResize derives the height 48.
        if (_cache.contains(imageId)) {
            image = _cache.get(imageId);
            found = true;
        } else if (_cache.contains(imageIdOriginal)) {
            image = _cache.get(imageIdOriginal);
            if (!mustResize(imageId, image)) {
                found = true;
            }
        }

        if (!found) {
            // In stealth privacy mode, a URL that PrivacyModeStrategy does not allow is never
            // fetched; the caller just gets null.
            if (PrivacyModeSettings.getInstance().getPrivacyMode() == PrivacyMode.STEALTH && imageKey instanceof FastURL) {
                FastURL url = (FastURL)imageKey;
                if (!PrivacyModeStrategy.mayDownload(url)) {
                    return null;
                }
            }
            // With a callback the result arrives later through it, so null here means pending, not
            // missing.
            if (cb != null) {
                getImageThreaded(imageKey, width, height, cb);
                return null;
            } else {
                image = getImageNonThreaded(imageKey, width, height);
            }
        }

        return image;
    }

    /**
     * Loads the original on the calling thread from the cache, a URL, a file, an attachment or the
     * given Image/ImageIcon, and caches it under the -1 x -1 id. It then scales and caches a sized
     * copy when the request differs from the original's size. Any load exception is logged and
     * yields null.
     */
    private synchronized Image getImageNonThreaded(Object imageKey, int width, int height) {
        final String LOGNAME = CachedImageFactory.class.getName();
        ImageID imageId = new ImageID(imageKey, width, height);
        final ImageID imageIdOriginal = new ImageID(imageKey, -1, -1);

        //get the original image
        Image originalImage;
        if (_cache.contains(imageIdOriginal)) {
            originalImage = _cache.get(imageIdOriginal);
        } else if (imageKey instanceof FastURL) {
            try {
                originalImage = ImageFromUrlThread.getImage(((FastURL) imageKey).getURL());
            } catch (Exception ex) {
                final String msg = "{0}: could not load image from URL (1) {1}";
                Logger.getLogger(LOGNAME).log(Level.WARNING, msg, new Object[]{ex.getMessage(), imageKey});
                return null;
            }
            addToCache(imageIdOriginal, originalImage);
        } else if (imageKey instanceof File) {
            File file = (File) imageKey;
            try {
                Image img = ImageFromFileThread.getImage(file);
                if (img != null) {
                    originalImage = img;
                } else {
                    // A file that the decoder returns null for gets the desktop icon for its file
                    // type.
                    originalImage = getShellIcon(file);
                }

            } catch (Exception ex) {
                final String msg = "{0}: could not load image from file {1}";
                Logger.getLogger(LOGNAME).log(Level.WARNING, msg, new Object[]{ex.getMessage(), file.getAbsolutePath()});
                return null;
            }
            addToCache(imageIdOriginal, originalImage);
        } else if (imageKey instanceof Attachment) {
            Attachment att = (Attachment) imageKey;
            try {
                // Attachment content lives in the FileStore under the attachment id. If it does
                // not decode, the icon is chosen from the attachment's file name, which need not
                // exist on disk.
                File attFile = FileStore.getDefault().get(att.getId());
                Image img = ImageFromFileThread.getImage(attFile);
                if(img != null){
                    originalImage = img;
                } else {
                    originalImage = getShellIcon(new File(att.getFileName()));
                }
            } catch (Exception ex) {
                final String msg = "{0}: could not load image from attachment (1) {1}";
                Logger.getLogger(LOGNAME).log(Level.WARNING, msg, new Object[]{ex.getMessage(), att});
                return null;
            }
            addToCache(imageIdOriginal, originalImage);
        } else if (imageKey instanceof Image) {
            // Image and ImageIcon keys are their own original: they are cached under themselves
            // and then read back from the cache.
            addImage(imageKey, (Image) imageKey);
            originalImage = _cache.get(imageIdOriginal);
        } else if (imageKey instanceof ImageIcon) {
            addImage(imageKey, ((ImageIcon) imageKey).getImage());
            originalImage = _cache.get(imageIdOriginal);
        } else {
            Logger.getLogger(LOGNAME).log(Level.WARNING, "Original image not found. (1)");
            return null;
        }

        if (originalImage == null) {
            return null;
        }

        // For example, a 200x100 original requested at 50 x -1 is scaled to 50x25 and cached under
        // that sized id.
        if (mustResize(imageId, originalImage)) {
            Image resizedImage = ImageUtils.resize(originalImage, width, height);
            addToCache(imageId, resizedImage);
            return resizedImage;
        } else {
            return originalImage;
        }
    }

    /**
     * Registers the callback for the requested id and starts whatever work is missing: a fetch
     * worker when no original is available, or a resize worker when the original has the wrong
     * size. When the cached original already fits, the callback is answered directly.
     */
    private synchronized void getImageThreaded(Object imageKey, int width, int height, final ImageCallback callback) {
        final String LOGNAME = CachedImageFactory.class.getName();

        final ImageID imageId = new ImageID(imageKey, width, height);
        final ImageID imageIdOriginal = new ImageID(imageKey, -1, -1);

        // An existing entry means a fetch or resize for this exact id is already under way, so the
        // callback only joins its list.
        ArrayList callbackOptions = _imageRequests.get(imageId);
        if (callbackOptions != null) {
            _imageRequests.get(imageId).add(callback);
        } else {
            boolean haveOriginal = false;
            if (_cache.contains(imageIdOriginal)) {
                haveOriginal = true;
            } else if (imageKey instanceof Image) {
                addImage(imageKey, (Image) imageKey);
                haveOriginal = true;
            } else if (imageKey instanceof ImageIcon) {
                addImage(imageKey, ((ImageIcon) imageKey).getImage());
                haveOriginal = true;
            } else {
                // The callback is registered before the worker is posted, so the ready handler,
                // which matches pending ids by key, finds it.
                ArrayList<ImageCallback> callbacks = new ArrayList<>();
                callbacks.add(callback);
                _imageRequests.put(imageId, callbacks);

                if (imageKey instanceof FastURL) {
                    try {
                        FastURL fastURL = (FastURL) imageKey;

                        // The throttle check comes first: at 20 outstanding URL workers, the
                        // request fails immediately even if that URL is already being fetched.
                        if (_urlThreads.size() < MAX_URL_THREADS) {
                            // A URL already being fetched, for example for another size, gets no
                            // second worker; its completion serves every pending id with the same
                            // key.
                            if (!_urlThreads.containsValue(fastURL)) {
                                ImageFromUrlThread imgFetcher = new ImageFromUrlThread(fastURL.getURL(), this);
                                _urlThreads.put(imgFetcher, fastURL);
                                _fetchProcessor.post(imgFetcher);
                            }
                        } else {
                            _imageRequests.remove(imageId);
                            callback.imageFailed(new IllegalStateException("URL image request dropped due to load."));
                        }
                    } catch (Exception ex) {
                        final String msg = "{0}: could not load image from URL (2) {1}";
                        Logger.getLogger(LOGNAME).log(Level.WARNING, msg, new Object[]{ex.getMessage(), imageKey});
                        _imageRequests.remove(imageId);
                        callback.imageFailed(ex);
                    }
                } else if (imageKey instanceof File) {
                    File file = (File) imageKey;
                    // As with URLs, one worker per file serves all pending sizes of that file.
                    if (!_fileThreads.containsValue(file)) {
                        ImageFromFileThread imgFetcher = new ImageFromFileThread(file, this);
                        _fileThreads.put(imgFetcher, file);
                        _fetchProcessor.post(imgFetcher);
                    }
                } else if (imageKey instanceof Attachment) {
                    Attachment att = (Attachment) imageKey;
                    try {
                        // The Attachment itself is stored as the worker's key, so the ready
                        // handler matches requests keyed by the Attachment rather than by its
                        // stored file.
                        if (!_fileThreads.containsValue(att)) {
                            File attFile = FileStore.getDefault().get(att.getId());
                            ImageFromFileThread imgFetcher = new ImageFromFileThread(attFile, this);
                            _fileThreads.put(imgFetcher, att);
                            _fetchProcessor.post(imgFetcher);
                        }
                    } catch (FileNotFoundException ex) {
                        final String msg = "{0}: could not load image from attachment (2) {1}";
                        Logger.getLogger(LOGNAME).log(Level.WARNING, msg, new Object[]{ex.getMessage(), att});
                        _imageRequests.remove(imageId);
                        callback.imageFailed(ex);
                    }
                } else {
                    Logger.getLogger(LOGNAME).log(Level.WARNING, "Original image not found. (2): {0}", imageKey.toString());
                }
            }

            // For an original already at hand, a differently sized request is registered and
            // resized on the resize pool; otherwise the callback gets the original at once.
            if (haveOriginal) {
                Image originalImage = _cache.get(imageIdOriginal);
                if (mustResize(imageId, originalImage)) {
                    ArrayList<ImageCallback> callbacks = new ArrayList<>();
                    callbacks.add(callback);
                    _imageRequests.put(imageId, callbacks);

                    ImageSizerThread imgSizer = new ImageSizerThread(originalImage, width, height, this);
                    _sizerThreads.put(imgSizer, imageId);
                    _resizeProcessor.post(imgSizer);
                } else {
                    doCallback(callback, originalImage);
                }
            }
        }
    }

    /**
     * Caches the fetched original, then walks every pending request with the same key. Ids that
     * need a different size stay pending and get a resize worker. The rest receive the original,
     * are cached under their own id when it differs from -1 x -1, and are removed through the
     * iterator while the map is being walked.
     */
    private void imageOriginalReady(Object key, Image image) {
        Image imageOriginal = image;
        final ImageID imageIdOriginal = new ImageID(key, -1, -1);
        addToCache(imageIdOriginal, imageOriginal);

        Iterator it = _imageRequests.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            final ImageID imageId = (ImageID) entry.getKey();

            if (imageId.Key.equals(key)) {
                if (mustResize(imageId, imageOriginal)) {
                    ImageSizerThread imgSizer = new ImageSizerThread(imageOriginal, imageId.Width, imageId.Height, this);
                    _sizerThreads.put(imgSizer, imageId);
                    _resizeProcessor.post(imgSizer);
                } else {
                    if (!imageId.equals(imageIdOriginal)) {
                        addToCache(imageId, imageOriginal);
                    }

                    notifyAllReady(imageId, imageOriginal);
                    it.remove();
                }
            }
        }
    }

    /**
     * A first failure records the key as failed, and a second moves it to the dead set that
     * getImageInternal refuses; an already dead key stays dead. Every pending request with this
     * key is then failed and dropped.
     */
    private void imageOriginalFailed(Object key, Exception ex) {
        if (_failedImageCache.contains(key)) {
            _failedImageCache.remove(key);
            _deadImageCache.add(key);
        } else if (!_deadImageCache.contains(key)) {
            _failedImageCache.add(key);
        }

        Iterator it = _imageRequests.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            final ImageID imageId = (ImageID) entry.getKey();
            if (imageId.Key.equals(key)) {
                notifyAllFailed(imageId, ex);
                it.remove();
            }
        }
    }

    @Override
    public synchronized void imageFromUrlReady(ImageFromUrlThread sender, Image image) {
        FastURL fastURL = _urlThreads.get(sender);
        imageOriginalReady(fastURL, image);
        // Removing the sender frees a slot under MAX_URL_THREADS for later URL requests.
        _urlThreads.remove(sender);
    }

    @Override
    public synchronized void imageFromUrlFailed(ImageFromUrlThread sender, Exception ex) {
        FastURL fastURL = _urlThreads.get(sender);
        imageOriginalFailed(fastURL, ex);
        _urlThreads.remove(sender);
    }

    @Override
    public synchronized void imageFromFileReady(ImageFromFileThread sender, Image image) {
        Object obj = _fileThreads.get(sender);
        // A null decode result is replaced by the shell icon for the file type (for attachments,
        // the type of the stored file) before the pending requests are served.
        if (image == null) {
            if (obj instanceof Attachment) {
                Attachment att = (Attachment) obj;
                try {
                    File file = FileStore.getDefault().get(att.getId());
                    image = getShellIcon(file);
                } catch (FileNotFoundException ex) {
                    Exceptions.printStackTrace(ex);
                }
            }

            if (obj instanceof File) {
                File file = (File) obj;
                image = getShellIcon(file);
            }
        }
        imageOriginalReady(obj, image);
        _fileThreads.remove(sender);
    }

    @Override
    public synchronized void imageFromFileFailed(ImageFromFileThread sender, Exception ex) {
        Object obj = _fileThreads.get(sender);
        imageOriginalFailed(obj, ex);
        _fileThreads.remove(sender);
    }

    @Override
    public synchronized void imageSizerReady(ImageSizerThread sender, Image image) {
        // The sized copy is cached and delivered to every waiting callback, and only then is the
        // request entry removed, since notifyAllReady reads the callback list from the map.
        ImageID imageId = _sizerThreads.get(sender);
        addToCache(imageId, image);
        notifyAllReady(imageId, image);

        _imageRequests.remove(imageId);
        _sizerThreads.remove(sender);
    }

    @Override
    public synchronized void imageSizerFailed(ImageSizerThread sender, Exception ex) {
        ImageID imageId = _sizerThreads.get(sender);
        notifyAllFailed(imageId, ex);

        _imageRequests.remove(imageId);
        _sizerThreads.remove(sender);
    }

    /**
     * Reads the requested size from the id, where -1 means unspecified.
     */
    private boolean mustResize(ImageID imageId, Image image) {
        int requestedWidth = imageId.Width;
        int requestedHeight = imageId.Height;
        return mustResize(image, requestedWidth, requestedHeight);
    }
    @Override
    public boolean mustResize(Image image, int requestedWidth, int requestedHeight) {
        if (requestedWidth == -1 && requestedHeight == -1) {
            requestedWidth = image.getWidth(null);
            requestedHeight = image.getHeight(null);
        } else if (requestedWidth == -1) {
            requestedWidth = calculateRelativeX(image.getWidth(null), image.getHeight(null), requestedHeight);
        } else if (requestedHeight == -1) {
            requestedHeight = calculateRelativeY(image.getWidth(null), image.getHeight(null), requestedWidth);
        }
        
        return image.getWidth(null) != requestedWidth
                || image.getHeight(null) != requestedHeight;
    }

    /**
     * Scales y by newX/x in floating point and rounds the result: x=200, y=100, newX=50 gives 25.
     */
    private static int calculateRelativeY(float x, float y, float newX) {
        //use ratio to calculate new value
        float newY = (y / x) * newX;
        return Math.round(newY);
    }

    /**
     * The mirror of calculateRelativeY: x=200, y=100, newY=30 gives round(60.0) = 60.
     */
    private static int calculateRelativeX(float x, float y, float newY) {
        //use ratio to calculate new value
        float newX = (x / y) * newY;
        return Math.round(newX);
    }


    /**
     * Does not remove the entry; callers remove it after notifying.
     */
    private void notifyAllReady(ImageID imageId, Image image) {
        ArrayList callbacks = _imageRequests.get(imageId);
        callbacks.forEach((Consumer<ImageCallback>) callback -> doCallback(callback, image));
    }

    private void notifyAllFailed(ImageID imageId, Exception ex) {
        ArrayList callbacks = _imageRequests.get(imageId);
        callbacks.forEach((Consumer<ImageCallback>) callback -> doFail(callback, ex));
    }
    

    /**
     * The callback's needAwtThread() flag is passed to ThreadUtil.safeRun, which runs imageReady
     * accordingly.
     */
    private void doCallback(ImageCallback cb, Image data) {

        ThreadUtil.safeRun(cb.needAwtThread(), () -> {
            cb.imageReady(data);
        });
        
    }
    
    private void doFail(ImageCallback cb, Exception ex) {
        ThreadUtil.safeRun(cb.needAwtThread(), () -> {
            cb.imageFailed(ex);
        });
    }

    /**
     * Returns the platform icon for a file's type, remembered per extension. On non-Windows
     * systems it asks the Swing file chooser's FileView, and on Windows it asks the shell folder.
     * If neither gives an icon, the bundled default file icon is used and cached so the lookup is
     * not retried. Exceptions are printed, and the method may then return null.
     */
    private Image getShellIcon(File file) {
        String extension = FileUtilities.getFileExtension(file);
        Image image = null;
        if (_extImages.containsKey(extension)) {
            image = _extImages.get(extension);
        } else {
            try {
                if (!Utilities.isWindows()) {
                    JFileChooser fc = new javax.swing.JFileChooser();
                    FileChooserUI ui = fc.getUI();
                    if (ui != null) {
                        FileView view = ui.getFileView(fc);
                        if (view != null) {
                            Icon icon = view.getIcon(file);
                            if (icon != null) {
                                image = ImageUtilities.icon2Image(icon);
                            }
                        }
                    }
                } else {
                    //a missing file is replaced by an empty temp file with the same extension
                    if (!file.exists()) {
                        file = File.createTempFile("elnero_att_icon", "." + extension);
                        file.deleteOnExit();
                    }

                    image = ShellFolder.getShellFolder(file).getIcon(true);
                }

                //in place default, to prevent retry
                if (image == null) {
                    if (_defaultFileIcon == null) {
                        _defaultFileIcon = ImageUtilities.loadImage("com/dalnono/elnero/imgfactory/impl/File48.png", true);
                    }
                    image = _defaultFileIcon;
                }

                //do not cache .ico in shell by extension, file extension not related to format
                if (!extension.toLowerCase().equals("ico")) {
                    _extImages.put(extension, image);
                }
            } catch (Exception ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        return image;
    }
    /**
     * Loaded on first need and shared by all instances.
     */
    private static Image _defaultFileIcon;

    @Override
    public void resetFailedImages() {
        _failedImageCache.clear();
        _deadImageCache.clear();
    }
    
    private void printStatus(ActionEvent event) {
        System.out.println(new Date().toString());
        System.out.println(_cache.getStatus());
    }
}
