package com.dalnono.elnero.imgfactory.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.ImageIcon;

/**
 * Provides memory and disk caching for images held in ImageIcon objects
 */
class ImageIconCache extends TimerTask implements ImageIconContainer 
{
	/**
	 * Newly added images go into memory only. The timer moves idle ones to disk, and get moves
	 * them back.
	 */
	private ImageIconMemoryCache _memoryCache;
    private ImageIconDiskCache _diskCache;
	private final Object _cacheLock = new Object();
	private final int _maxMemoryIdleTime;
	private Timer _shrinkTimer;

    /**
	 * Creates a new ImageCache object
	 *
	 * @param shrinkInterval in milliseconds, how often the memory cache is shrunk.
	 * @param maxMemoryIdleTime in milliseconds.
	 * If images not accessed in the memory cache are older than this time they
	 * are removed to the disk cache.
	 *
	 */
	public ImageIconCache(int shrinkInterval, int maxMemoryIdleTime) {
		_maxMemoryIdleTime = maxMemoryIdleTime;
        _memoryCache = new ImageIconMemoryCache();
        _diskCache = new ImageIconDiskCache();
        _shrinkTimer = new Timer();

		// The timer runs this task's run() every shrinkInterval milliseconds, starting after one
		// interval.
		_shrinkTimer.scheduleAtFixedRate(this, shrinkInterval, shrinkInterval);
	}

	/**
	 * Returns true if the supplied id is in the cache
	 *
	 * @param id key and size used to look up the image
	 * @return true if id in the cache
	 */
	@Override
	public boolean contains(ImageID id) {
		synchronized(_cacheLock) {
			if(_memoryCache.contains(id)) {
				return true;
			} else if(_diskCache.contains(id)) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Returns an image with the specified id. If not avaliable in
	 * memory cache it is first promoted from the disk cache
	 *
	 * @param id key and size used to look up the image
	 * @return image
	 */
	@Override
	public ImageIcon get(ImageID id) {
		synchronized (_cacheLock)
		{
			if(_memoryCache.contains(id)) {
				return _memoryCache.get(id);
			} else {
				// The memory cache does not hold the id, so it is read from disk and put back into
				// memory with a fresh access time. The disk copy is kept.
				ImageIcon imageIcon = _diskCache.get(id);
                _memoryCache.put(id, imageIcon);
				return imageIcon;
			}
		}
	}

	/**
	 * Puts the image in the cache
	 *
	 * @param id key and size used to look up the image
	 * @param imageIcon image
	 */
	@Override
	public void put(ImageID id, ImageIcon imageIcon) {
		synchronized (_cacheLock)
		{
            _memoryCache.put(id, imageIcon);			
            _diskCache.remove(id, false);
		}
	}

	/**
	 * Removes an image from the cache
	 *
	 * @param id key and size used to look up the image
	 * @param matchKey if true then only the key of the ImageID is used
	 * and all sizes of that key are removed
	 */
	@Override
	public void remove(ImageID id, boolean matchKey)
	{
		// Both layers are changed under one lock, so a shrink cannot move an entry back to disk
		// while it is being removed.
		synchronized(_cacheLock) {
            _memoryCache.remove(id, matchKey);
            _diskCache.remove(id, matchKey);
		}
	}

	/**
	 * Removes all the images in the cache
	 */
	@Override
	public void clear() {
		synchronized(_cacheLock) {
            _memoryCache.clear();
            _diskCache.clear();	
		}
	}
	
	private void shrinkMemoryCache()
	{
		Date now = new Date();       
		// Images not accessed for more than _maxMemoryIdleTime milliseconds are moved.
		Date accessTimeCutOff = new Date(now.getTime() - _maxMemoryIdleTime);
		// Move older images to disk cache
		ArrayList<ImageID> ids = new ArrayList<ImageID>();
		ArrayList<ImageIcon> imageIcons = new ArrayList<ImageIcon>();
		synchronized(_cacheLock) {		
            _memoryCache.removeOlderThan(accessTimeCutOff, ids, imageIcons);
            
            for (int i = 0; i < ids.size(); i++) {
                ImageID id = ids.get(i);
                // An image already on disk (promoted earlier by get) keeps its existing file
                // instead of getting a second copy.
                if(!_diskCache.contains(id))
                    _diskCache.put(id, imageIcons.get(i));
            }
        }
	}

	@Override
	public void run() {
		shrinkMemoryCache();
	}

	public String getStatus() {
        return _memoryCache.getStatus() + _diskCache.getStatus();
	}
    
}
