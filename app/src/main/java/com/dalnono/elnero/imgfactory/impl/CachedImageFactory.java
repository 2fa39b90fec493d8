/*
 * Caches images keyed by an arbitrary object (URL, file, attachment, Base64 string, Image or
 * ImageIcon) together with a requested size, loading originals and resizing them either on the
 * calling thread or on background request processors. Requests enter through getImageInternal: a
 * cache hit returns at once, a miss without a callback loads and resizes inline, and a miss with a
 * callback registers that callback under the sized ID in _imageRequests and posts a fetcher or
 * sizer worker. Workers report through the ready and failed methods, which find the key by worker
 * in the per-kind thread maps, cache the result, start any resizes still needed and notify the
 * waiting callbacks. Originals are stored under width and height -1, and a key that fails twice is
 * ignored until resetFailedImages. Most entry points and every worker callback are synchronized on
 * the instance, which serializes access to the thread maps and request lists.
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
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ForkJoinPool;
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

class CachedImageFactory extends ImageCache implements ImageFromUrlCallback, ImageFromFileCallback, ImageFromBase64Callback, ImageSizerCallback {

    /**
     * Pending asynchronous requests: each sized ImageID maps to the callbacks waiting for it, so
     * repeated requests for the same ID share one fetch or resize and are all notified when it
     * completes.
     */
    private final ConcurrentMap<ImageID, ArrayList<ImageCallback>> _imageRequests;
    /**
     * Shell icons per file extension, filled by getShellIcon so each extension is looked up once
     * (ico excepted).
     */
    private HashMap<String, Image> _extImages;
    /**
     * In-flight URL fetchers mapped to the URL they load; the map size is the count checked
     * against MAX_URL_THREADS, and the values are searched so a URL already being fetched is not
     * posted twice.
     */
    private HashMap<Thread, FastURL> _urlThreads;
    /**
     * In-flight resize workers mapped to the sized ID whose waiting callbacks they will complete.
     */
    private HashMap<Thread, ImageID> _sizerThreads;
    /**
     * In-flight file fetchers mapped to the File or Attachment key they serve, so the ready
     * handler can report under the caller's key rather than the resolved store file.
     */
    private HashMap<Thread, Object> _fileThreads;
    /**
     * In-flight Base64 decoders mapped to their source string; the size is capped by
     * MAX_BASE64_THREADS.
     */
    private HashMap<Thread, String> _base64Threads;
    private SwappingImageCache _cache;
    private RequestProcessor _fetchProcessor;
    private RequestProcessor _resizeProcessor;
    /**
     * Keys that have failed to load once; a second failure moves the key into _deadImageCache.
     */
    private Set<Object> _failedImageCache;
    /**
     * Keys that failed twice; getImageInternal returns null for them without trying again until
     * resetFailedImages clears the set.
     */
    private Set<Object> _deadImageCache = new HashSet<>();
    
    /**
     * Once this many URL fetches are in flight, further URL requests fail right away instead of
     * queuing.
     */
    private static final int MAX_URL_THREADS = 17;
    private static final int MAX_BASE64_THREADS = 3;
    private static final int CONCURRENT_FETCH_THREADS = 10;
    /**
     * Resizing gets as many concurrent workers as the common fork-join pool's parallelism, while
     * fetching uses a fixed ten.
     */
    private static final int CONCURRENT_RESIZE_THREADS = ForkJoinPool.getCommonPoolParallelism();

    private static final boolean DEBUG = false;

    
    public CachedImageFactory() {
        // Default shrink interval, idle limit and image count for the swapping cache.
        this(300000,
                600000,
                200);
    }

    public CachedImageFactory(int memoryShrinkInterval, int maxMemoryIdleTime, int maxMemoryImages) {
        super();
        _extImages = new HashMap<>();
        _failedImageCache = new HashSet<>();
        _fileThreads = new HashMap<>();
        _imageRequests = new ConcurrentHashMap<>();
        _sizerThreads = new HashMap<>();
        _urlThreads = new HashMap<>();
        _base64Threads = new HashMap<>();
        _cache = new SwappingImageCache(memoryShrinkInterval, maxMemoryIdleTime, maxMemoryImages);
        _fetchProcessor = new RequestProcessor("Image Fetch Processor", CONCURRENT_FETCH_THREADS, true);
        _resizeProcessor = new RequestProcessor("Resizing Processor", CONCURRENT_RESIZE_THREADS, true);
    }

    /**
     * Null images are ignored, so a failed load leaves no cache entry. An image wider or taller
     * than 1024 pixels is still stored but logged; for a Base64 key the log shows ImageUtils'
     * display string for the key rather than the raw text.
     */
    private void addToCache(ImageID imageId, Image image) {
        if (image != null){
            int width = image.getWidth(null);
            int height = image.getHeight(null);
            if(width > 1024 || height > 1024){
                String msg = String.format("Adding large image to cache: (%dx%d) %s", width, height, imageId.Key.toString());
                if(ImageUtils.isPossibleBase64Image(imageId.Key.toString())){
                    msg = String.format("Adding large image to cache: (%dx%d) %s", width, height, ImageUtils.getBase64ImageDisplayString(imageId.Key.toString()));
                }
                Logger.getLogger(getClass().getName()).warning(msg);
            }
            _cache.put(imageId, image);
        }
    }
    
    @Override
    public synchronized void addImage(Object newImageKey, Image image) {
        // An image added directly is stored as an original (-1 by -1), so later sized requests for
        // the key can be resized from it.
        ImageID imageId = new ImageID(newImageKey, -1, -1);
        addToCache(imageId, image);
    }

    public synchronized Image getImage(GraphID graphID, Object imageKey, ImageCallback cb) {
        return getImageInternal(imageKey, -1, -1, cb);
    }

    @Override
    public synchronized Image getImage(GraphID graphID, Object imageKey, int width, int height, ImageCallback cb) {
        return getImageInternal(imageKey, width, height, cb);
    }


    @Override
    public synchronized Image resizeImage(GraphID graphID, Object newImageKey, Image originalImage, int width, int height, ImageCallback cb) {
        // The original is cached under the new key first, so the sized request that follows finds
        // it and only needs a resize.
        addImage(newImageKey, originalImage);
        return getImage(newImageKey, width, height, cb);
    }
    
    @Override
    public synchronized boolean contains(Object imageKey) {
        // Only the original entry is checked; a key cached solely at some requested size reports
        // false.
        ImageID imageIdOriginal = new ImageID(imageKey, -1, -1);
        return _cache.contains(imageIdOriginal);
    }
    
    @Override
    public void remove(Object imageKey) {
        // Removes the original entry only; resized variants stay under their own IDs.
        ImageID imageIdOriginal = new ImageID(imageKey, -1, -1);
        _cache.remove(imageIdOriginal, true);
    }
    
    private synchronized Image getImageInternal(Object imageKey, int width, int height, ImageCallback cb) {
        // Dead keys are checked before any unwrapping, against the key exactly as the caller
        // passed it.
        if (_deadImageCache.contains(imageKey)) {
            return null;
        }

        // A set of attachments stands for its primary image; with none, there is nothing to load.
        if (imageKey instanceof Attachments) {
            Attachments atts = (Attachments) imageKey;
            imageKey = atts.getPrimaryImage();
            if (imageKey == null) {
                return null;
            }
        }

        ImageID imageId = new ImageID(imageKey, width, height);
        ImageID imageIdOriginal = new ImageID(imageKey, -1, -1);

        //check if the image we want is in the cache.
        Image image = null;
        boolean found = false;
        // An exact hit on the requested size wins. Otherwise the original counts as a hit only
        // when its size already matches the request, so an original needing a resize falls through
        // to the load paths below, which resize from the cached original.
        if (_cache.contains(imageId)) {
            if (DEBUG) {
                System.out.println("Cache found image by ID");
            }
            image = _cache.get(imageId);
            found = true;
        } else if (_cache.contains(imageIdOriginal)) {
            image = _cache.get(imageIdOriginal);
            if (!mustResize(imageId, image)) {
                if (DEBUG) {
                    System.out.println("Cache found image - no resize required.");
                }
                found = true;
            }
        }

        //Stealth mode: check privacy settings to see if we can download the image
        if (!found) {
            boolean canDownload = true;
            // In stealth mode only URL keys are screened; files, attachments and inline data load
            // regardless.
            if (PrivacyModeSettings.getInstance().getPrivacyMode() == PrivacyMode.STEALTH) {
                if (imageKey instanceof FastURL) {
                    canDownload = PrivacyModeStrategy.mayDownload((FastURL) imageKey);
                }
            }
            if (DEBUG) {
                System.out.println("Stealth Mode " + canDownload);
            }

            if (!canDownload) {
                return null;
            }
        }

        //not in the cache
        if (!found) {
            // With a callback the result arrives later through it and null is returned now;
            // without one the caller blocks while the image is loaded and resized.
            if (cb != null) {
                if (DEBUG) {
                    System.out.println("Cache not found: " + imageKey.toString());
                }
                getImageThreaded(imageKey, width, height, cb);
                return null;
            } else {
                image = getImageNonThreaded(imageKey, width, height);
            }
        }

        return image;
    }

    private synchronized Image getImageNonThreaded(Object imageKey, int width, int height) {
        ImageID imageId = new ImageID(imageKey, width, height);
        ImageID imageIdOriginal = new ImageID(imageKey, -1, -1);

        Image originalImage;
        if (DEBUG) {
            System.out.println("Get non threaded: " + imageKey.toString());
        }

        // Each branch yields the original at -1 by -1 and caches it; the shared resize step at the
        // end then derives the requested size from it.
        if (_cache.contains(imageIdOriginal)) {
            //The original image is in the cache
            originalImage = _cache.get(imageIdOriginal);
        } else if (imageKey instanceof FastURL) {
            //Original image FastURL
            try {
                originalImage = ImageFromUrlThread.getImage(((FastURL) imageKey).getURL());
            } catch (Exception ex) {
                Logger.getLogger(CachedImageFactory.class.getName()).log(Level.WARNING, "{0}: could not load image from URL (1) {1}", new Object[]{ex.getMessage(), imageKey});
                return null;
            }
            addToCache(imageIdOriginal, originalImage);
        } else if (imageKey instanceof File) {
            //Original image File
            File file = (File) imageKey;
            try {
                Image img = ImageFromFileThread.getImage(file);
                if (img != null) {
                    originalImage = img;
                } else {
                    // A file that decodes to no image is shown as its shell icon instead, and that
                    // icon is cached as the file's original.
                    originalImage = getShellIcon(file);
                }
            } catch (Exception ex) {
                Logger.getLogger(CachedImageFactory.class.getName()).log(Level.WARNING, "{0}: could not load image from file {1}", new Object[]{ex.getMessage(), file.getAbsolutePath()});
                return null;
            }
            addToCache(imageIdOriginal, originalImage);
        } else if (imageKey instanceof Attachment) {
            //Original image Attachment
            Attachment att = (Attachment) imageKey;
            try {
                File attFile = FileStore.getDefault().get(att.getId());
                Image img = ImageFromFileThread.getImage(attFile);
                if (img != null) {
                    originalImage = img;
                } else {
                    // The icon is looked up from the attachment's file name, so the extension of
                    // the name picks the icon.
                    originalImage = getShellIcon(new File(att.getFileName()));
                }
            } catch (Exception ex) {
                Logger.getLogger(CachedImageFactory.class.getName()).log(Level.WARNING, "{0}: could not load image from attachment (1) {1}", new Object[]{ex.getMessage(), att});
                return null;
            }
            addToCache(imageIdOriginal, originalImage);
        } else if (imageKey instanceof Image) {
            addImage(imageKey, (Image) imageKey);
            originalImage = _cache.get(imageIdOriginal);
        } else if (imageKey instanceof ImageIcon) {
            addImage(imageKey, ((ImageIcon) imageKey).getImage());
            originalImage = _cache.get(imageIdOriginal);
        } else if (imageKey instanceof String) {
            String imageKeyString = (String) imageKey;
            // A String that does not look like Base64 image data leaves the original null and the
            // method returns null below.
            originalImage = null;
            if (ImageUtils.isPossibleBase64Image(imageKeyString)) {
                try {
                    originalImage = ImageFromBase64Thread.getImage(imageKeyString);
                } catch (Exception ex) {
                    Logger.getLogger(CachedImageFactory.class.getName()).log(Level.WARNING, "{0}: could not load image from String (1) {1}", new Object[]{ex.getMessage(), imageKeyString});
                    return null;
                }
                addToCache(imageIdOriginal, originalImage);
            }
        } else {
            Logger.getLogger(CachedImageFactory.class.getName()).log(Level.WARNING, "Original image not found. (1)");
            return null;
        }

        if (originalImage == null) {
            return null;
        }

        if (DEBUG) {
            System.out.println("Got original non threaded: " + imageKey.toString());
        }

        if (mustResize(imageId, originalImage)) {
            // The resized copy is cached under the sized ID so the next request of that size is an
            // exact hit in getImageInternal.
            Image resizedImage = ImageUtils.resize(originalImage, width, height);
            addToCache(imageId, resizedImage);
            return resizedImage;
        }

        return originalImage;
    }

    private synchronized void getImageThreaded(Object imageKey, int width, int height, ImageCallback callback) {
        ImageID imageId = new ImageID(imageKey, width, height);
        ImageID imageIdOriginal = new ImageID(imageKey, -1, -1);

        // A request for a sized ID that is already pending just joins its callback list; the
        // running fetch or resize will notify it too.
        ArrayList callbackOptions = _imageRequests.get(imageId);
        if (callbackOptions != null) {
            _imageRequests.get(imageId).add(callback);
        } else {
            //check to see if we have the original image
            boolean haveOriginal = false;
            // An original already in the cache, or a key that is itself an image, skips fetching
            // and goes to the resize-or-deliver step at the end.
            if (_cache.contains(imageIdOriginal)) {
                if (DEBUG) {
                    System.out.println("Original image is in the cache...");
                }
                haveOriginal = true;
            } else if (imageKey instanceof Image) {
                addImage(imageKey, (Image) imageKey);
                haveOriginal = true;
            } else if (imageKey instanceof ImageIcon) {
                addImage(imageKey, ((ImageIcon) imageKey).getImage());
                haveOriginal = true;
            } else {
                // The callback is registered before any worker is posted, so the worker's ready or
                // failed handler finds it in _imageRequests.
                ArrayList callbacks = new ArrayList<ImageCallback>();
                callbacks.add(callback);
                _imageRequests.put(imageId, callbacks);

                //if we don't have it, we need the original.
                if (imageKey instanceof FastURL) {
                    if (DEBUG) {
                        System.out.println("Original image is a FastURL...");
                    }
                    //Original image FastURL
                    try {
                        FastURL fastURL = (FastURL) imageKey;
                        if (_urlThreads.size() < MAX_URL_THREADS) {
                            // If another size of the same URL is already being fetched, no second
                            // fetcher is posted; imageOriginalReady serves every pending ID whose
                            // key matches, so this request is completed by that fetch.
                            if (!_urlThreads.containsValue(fastURL)) {
                                ImageFromUrlThread imgFetcher = new ImageFromUrlThread(fastURL.getURL(), this);
                                _urlThreads.put(imgFetcher, fastURL);
                                _fetchProcessor.post(imgFetcher);
                            }
                        } else {
                            //we can't process it yet, so forget about it for now
                            _imageRequests.remove(imageId);
                            callback.imageFailed(new IllegalStateException("URL image request dropped due to load."));
                        }
                    } catch (Exception ex) {
                        Logger.getLogger(CachedImageFactory.class.getName()).log(Level.WARNING, "{0}: could not load image from URL (2) {1}", new Object[]{ex.getMessage(), imageKey});
                        _imageRequests.remove(imageId);
                        callback.imageFailed(ex);
                    }
                } else if (imageKey instanceof File) {
                    if (DEBUG) {
                        System.out.println("Original image is a File...");
                    }
                    File file = (File) imageKey;
                    //Original image File
                    if (!_fileThreads.containsValue(file)) {
                        ImageFromFileThread imgFetcher = new ImageFromFileThread(file, this);
                        _fileThreads.put(imgFetcher, file);
                        _fetchProcessor.post(imgFetcher);
                    }
                } else if (imageKey instanceof Attachment) {
                    if (DEBUG) {
                        System.out.println("Original image is an attachment...");
                    }
                    //Original image Attachment
                    Attachment att = (Attachment) imageKey;
                    try {
                        if (!_fileThreads.containsValue(att)) {
                            // The attachment is resolved to its stored file, but the worker is
                            // recorded under the Attachment so results are reported for the
                            // caller's key.
                            File attFile = FileStore.getDefault().get(att.getId());
                            ImageFromFileThread imgFetcher = new ImageFromFileThread(attFile, this);
                            _fileThreads.put(imgFetcher, att);
                            _fetchProcessor.post(imgFetcher);
                        }
                    } catch (FileNotFoundException ex) {
                        Logger.getLogger(CachedImageFactory.class.getName()).log(Level.WARNING, "{0}: could not load image from attachment (2) {1}", new Object[]{ex.getMessage(), att});
                        // A missing stored file goes through the normal failure path, which
                        // removes the just-registered request, notifies its callback and counts
                        // toward marking the attachment dead.
                        imageOriginalFailed(att, ex);
                    }
                } else if (imageKey instanceof String) {
                    String imageKeyString = (String) imageKey;
                    //Original image Base64String
                    if (DEBUG) {
                        System.out.println("Original image is a Base64String...");
                    }
                    if (ImageUtils.isPossibleBase64Image(imageKeyString)) {
                        try {
                            if (_base64Threads.size() < MAX_BASE64_THREADS) {
                                if (!_base64Threads.containsValue(imageKeyString)) {
                                    ImageFromBase64Thread imgFetcher = new ImageFromBase64Thread(imageKeyString, this);
                                    _base64Threads.put(imgFetcher, imageKeyString);
                                    _fetchProcessor.post(imgFetcher);
                                }
                            } else {
                                //we can't process it yet, so forget about it for now
                                _imageRequests.remove(imageId);
                                callback.imageFailed(new IllegalStateException("Base64 image request dropped due to load."));
                            }
                        } catch (Exception ex) {
                            Logger.getLogger(CachedImageFactory.class.getName()).log(Level.WARNING, "{0}: could not load image from String (2) {1}", new Object[]{ex.getMessage(), imageKeyString});
                        }
                    } else {
                        // A String that is not Base64 image data fails the request immediately
                        // without counting as a load failure.
                        _imageRequests.remove(imageId);
                        callback.imageFailed(new IllegalArgumentException("String is not a Base64 image."));
                    }
                } else {
                    Logger.getLogger(CachedImageFactory.class.getName()).log(Level.WARNING, "Original image not found. (2): {0}", imageKey.toString());
                    _imageRequests.remove(imageId);
                    callback.imageFailed(new IllegalArgumentException("Unsupported image key type."));
                }
            }

            //if we have it, and it doesn't need to be resized, return it immediately
            if (haveOriginal) {
                Image originalImage = _cache.get(imageIdOriginal);
                if (mustResize(imageId, originalImage)) {
                    ArrayList callbacks = new ArrayList<>();
                    callbacks.add(callback);
                    _imageRequests.put(imageId, callbacks);

                    ImageSizerThread imgSizer = new ImageSizerThread(originalImage, width, height, this);
                    _sizerThreads.put(imgSizer, imageId);
                    _resizeProcessor.post(imgSizer);
                } else {
                    if (DEBUG) {
                        System.out.println("Original image is ready - does not need to be resized...");
                    }
                    doCallback(callback, originalImage);
                }
            }
        }
    }

    /**
     * Runs when a worker delivers an original. The original is cached, then every pending request
     * for the same key is served: an ID whose size differs from the original gets a sizer and
     * stays pending until imageSizerReady, while an ID the original already satisfies is removed
     * and its callbacks collected. Callbacks are notified after the scan, outside the
     * _imageRequests lock.
     */
    private void imageOriginalReady(Object key, Image image) {
        Image imageOriginal = image;
        ImageID imageIdOriginal = new ImageID(key, -1, -1);
        addToCache(imageIdOriginal, imageOriginal);

        List callbacks = new ArrayList();
        synchronized (_imageRequests) {
            Iterator it = _imageRequests.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                ImageID imageId = (ImageID) entry.getKey();
                if (imageId.Key.equals(key)) {
                    // Example: an original of 200x100 serving pending IDs (k,-1,-1), (k,-1,50) and
                    // (k,200,100): the first and third are answered directly, the second needs
                    // 100x50 and gets a sizer.
                    if (mustResize(imageId, imageOriginal)) {
                        ImageSizerThread imgSizer = new ImageSizerThread(imageOriginal, imageId.Width, imageId.Height, this);
                        _sizerThreads.put(imgSizer, imageId);
                        _resizeProcessor.post(imgSizer);
                    } else {
                        if (!imageId.equals(imageIdOriginal)) {
                            //the original was added above with imageIdOriginal - if this
                            //imageID was sized differently we need to add it again
                            addToCache(imageId, imageOriginal);
                        }
                        callbacks.add(entry.getValue());
                        it.remove();
                    }
                }
            }
        }

        callbacks.forEach((cb) -> {
            notifyAllReady((List<ImageCallback>) cb, imageOriginal);
        });
    }

    /**
     * The first failure of a key only records it; the second moves it to the dead set. Either way
     * every pending request for the key, at any size, is removed and failed.
     */
    private void imageOriginalFailed(Object key, Exception ex) {
        if (_failedImageCache.contains(key)) {
            //Failed second time
            _failedImageCache.remove(key);
            _deadImageCache.add(key);
        } else if (!_deadImageCache.contains(key)) {
            //Failed first time
            _failedImageCache.add(key);
        }
        List callbacks = new ArrayList();
        synchronized (_imageRequests) {
            Iterator it = _imageRequests.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                ImageID imageId = (ImageID) entry.getKey();
                if (imageId.Key.equals(key)) {
                    callbacks.add(entry.getValue());
                    it.remove();
                }
            }
        }

        callbacks.forEach((cb) -> {
            notifyAllFailed((List<ImageCallback>) cb, ex);
        });
    }

    @Override
    public synchronized void imageFromUrlReady(ImageFromUrlThread sender, Image image) {
        // The URL is looked up by the worker before the worker entry is removed; removing it frees
        // a slot toward MAX_URL_THREADS and allows a new fetch of that URL.
        FastURL fastURL = _urlThreads.get(sender);
        imageOriginalReady(fastURL, image);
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
        // A null image from a file load is not a failure: it is replaced by the shell icon for the
        // file or attachment, so requests still complete; with no icon either, they fail.
        if (image == null) {
            // For an attachment the icon comes from its stored file, resolved again from the file
            // store.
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
        
        if (image == null) {
            imageOriginalFailed(obj, new FileNotFoundException("No image or icon available for " + obj));
        } else {
            imageOriginalReady(obj, image);
        }
        // The worker entry is removed only after dispatch, so a new request for this key arriving
        // meanwhile is not posted again while the result is being handed out.
        _fileThreads.remove(sender);
    }

    @Override
    public synchronized void imageFromFileFailed(ImageFromFileThread sender, Exception ex) {
        Object obj = _fileThreads.get(sender);
        imageOriginalFailed(obj, ex);
        _fileThreads.remove(sender);
    }

    @Override
    public synchronized void imageFromBase64Ready(ImageFromBase64Thread sender, Image image) {
        // This method and the Base64 failed handler are synchronized, like the URL and file
        // handlers.
        String base64 = _base64Threads.get(sender);
        imageOriginalReady(base64, image);
        _base64Threads.remove(sender);
    }

    @Override
    public synchronized void imageFromBase64Failed(ImageFromBase64Thread sender, Exception ex) {
        String base64 = _base64Threads.get(sender);
        imageOriginalFailed(base64, ex);
        _base64Threads.remove(sender);
    }

    @Override
    public synchronized void imageSizerReady(ImageSizerThread sender, Image image) {
        // Resized results are cached under the exact sized ID and complete only the callbacks for
        // that ID; notifyAllReady accepts a null list when no callbacks remain.
        ImageID imageId = _sizerThreads.get(sender);
        addToCache(imageId, image);
        
        List callbacks = _imageRequests.remove(imageId);
        
        notifyAllReady(callbacks, image);
        _sizerThreads.remove(sender);
    }

    @Override
    public synchronized void imageSizerFailed(ImageSizerThread sender, Exception ex) {
        ImageID imageId = _sizerThreads.get(sender);
        List callbacks = _imageRequests.remove(imageId);
        notifyAllFailed(callbacks, ex);
        _sizerThreads.remove(sender);
    }

    /**
     * Reads the requested size from the ID; -1 in either dimension means that side is free.
     */
    private boolean mustResize(ImageID imageId, Image image) {
        int requestedWidth = imageId.Width;
        int requestedHeight = imageId.Height;
        return mustResize(image, requestedWidth, requestedHeight);
    }

    /**
     * A side given as -1 is derived from the other to keep the aspect ratio, and both -1 means the
     * image's own size. Example: a 200x100 image with width -1 and height 50 gives width
     * 200/100*50 = 100, so 100x50 differs and a resize is needed; with -1 and -1 the sizes match
     * and none is needed.
     */
    @Override
    public boolean mustResize(Image image, int requestedWidth, int requestedHeight) {
        if (requestedWidth == -1 && requestedHeight == -1) {
            //no need to resize
            requestedWidth = image.getWidth(null);
            requestedHeight = image.getHeight(null);
        } else if (requestedWidth == -1) {
            //resize relative
            requestedWidth = calculateRelativeX(image.getWidth(null), image.getHeight(null), requestedHeight);
        } else if (requestedHeight == -1) {
            //resize relative
            requestedHeight = calculateRelativeY(image.getWidth(null), image.getHeight(null), requestedWidth);
        }

        return image.getWidth(null) != requestedWidth || image.getHeight(null) != requestedHeight;
    }

    /**
     * Scales the height in proportion to the new width, rounding to the nearest pixel: a 3x2 image
     * at new width 10 gives 2/3*10 = 6.67, so 7.
     */
    private static int calculateRelativeY(float x, float y, float newX) {
        float newY = (y / x) * newX;
        return Math.round(newY);
    }

    private static int calculateRelativeX(float x, float y, float newY) {
        float newX = (x / y) * newY;
        return Math.round(newX);
    }

    /**
     * A null list means no request was pending for the ID and nothing is notified.
     */
    private void notifyAllReady(List<ImageCallback> callbacks, Image image) {
        if (callbacks != null) {
            callbacks.forEach((callback) -> {
                doCallback(callback, image);
            });
        }
    }

    private void notifyAllFailed(List<ImageCallback> callbacks, Exception ex) {
        if (callbacks != null) {
            callbacks.forEach((callback) -> {
                doFail(callback, ex);
            });
        }
    }

    /**
     * The callback's needAwtThread flag is passed to ThreadUtil.safeRun, which chooses the thread
     * on which imageReady runs.
     */
    private void doCallback(final ImageCallback cb, final Image data) {
        ThreadUtil.safeRun(cb.needAwtThread(), () -> {
            cb.imageReady(data);
        });
    }

    private void doFail(final ImageCallback cb, final Exception ex) {
        ThreadUtil.safeRun(cb.needAwtThread(), () -> {
            cb.imageFailed(ex);
        });
    }

    //// File icon logic
    private Image getShellIcon(File file) {
        // Icons are shared per extension, so every file with the same extension shows the first
        // icon found for it.
        String extension = FileUtilities.getFileExtension(file);
        Image image = null;

        if (_extImages.containsKey(extension)) {
            image = _extImages.get(extension);
        } else {
            try {
                if (!Utilities.isWindows()) {
                    JFileChooser fc = new JFileChooser();
                    FileChooserUI ui = fc.getUI();
                    if (ui != null) {
                        FileView fileView = ui.getFileView(fc);
                        if (fileView != null) {
                            Icon icon = fileView.getIcon(file);
                            if (icon != null) {
                                image = ImageUtilities.icon2Image(icon);
                            }
                        }
                    }
                } else {
                    // The shell needs an existing file to give an icon, so for a missing file an
                    // empty temporary file with the same extension stands in and is deleted on
                    // exit.
                    if (!file.exists()) {
                        file = File.createTempFile("elnero_att_icon", "." + extension);
                        file.deleteOnExit();
                    }
                    image = ShellFolder.getShellFolder(file).getIcon(true);
                }
                
                // When the platform gives no icon, a bundled default file icon is used; it is
                // loaded once into a static field shared by all instances.
                if(image == null) {
                    if (_defaultFileIcon == null) {
                        _defaultFileIcon = ImageUtilities.loadImage("com/dalnono/elnero/imgfactory/impl/File48.png", true);
                    }
                    image = _defaultFileIcon;
                }
                
                // Icons for ico files are not stored per extension, so each ico file is looked up
                // again.
                if (!extension.toLowerCase().equals("ico")) {
                    _extImages.put(extension, image);
                }
            } catch (Exception ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        
        return image;
    }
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
