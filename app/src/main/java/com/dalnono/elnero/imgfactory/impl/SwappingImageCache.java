/*
 * Two-tier image cache: a bounded in-memory tier in front of a disk tier, with every operation on
 * either tier made under one lock. New and disk-fetched images go into memory, and when memory
 * holds _maxMemoryImages entries the least recently used ones are first written to disk. The
 * object is its own TimerTask: the timer started in the constructor runs shrinkMemoryCache every
 * memoryShrinkInterval milliseconds, moving images idle longer than maxMemoryIdleTime milliseconds
 * to disk. get serves from memory when it can, otherwise reads from disk and promotes the image
 * into memory.
 */
package com.dalnono.elnero.imgfactory.impl;

import java.awt.Image;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Keeps resized images in a cache to avoid having to resize every time.
 */
class SwappingImageCache extends TimerTask implements ImageContainer
{
    private final ImageMemoryCache _memoryCache;
    private final ImageDiskCache _diskCache;
    /**
     * Shared by caller threads and the timer thread; it also guards the debug counters.
     */
    private final Object _cacheLock = new Object();
    private final int _maxMemoryIdleTime;
    private final Timer _shrinkTimer;
    private int _debugGetMem = 0, _debugGetDisk = 0, _debugPut = 0, _debugPopped = 0;

    public SwappingImageCache(int memoryShrinkInterval, int maxMemoryIdleTime, int maxMemoryImages)
    {
        _maxMemoryIdleTime = maxMemoryIdleTime;
        _maxMemoryImages = maxMemoryImages;

        _memoryCache = new ImageMemoryCache();
        _diskCache = new ImageDiskCache();

        _shrinkTimer = new Timer();
        // The first shrink runs one interval after construction, on the timer's own thread.
        _shrinkTimer.scheduleAtFixedRate(this, memoryShrinkInterval, memoryShrinkInterval);
    }

    @Override
    public boolean contains(ImageID imageId)
    {
        synchronized (_cacheLock)
        {
            if(_memoryCache.contains(imageId))
                return true;
            else if(_diskCache.contains(imageId))
                return true;
            else
                return false;
        }
    }

    @Override
    public Image get(ImageID imageId)
    {
        synchronized (_cacheLock)
        {
            Image image;
            if(_memoryCache.contains(imageId))
            {
                _debugGetMem++;
                image = _memoryCache.get(imageId);
            }
            else
            {
                _debugGetDisk++;
                image = _diskCache.get(imageId);
                // The disk copy is kept after promotion, so if this image is evicted again
                // moveOldestToDisk skips rewriting it.
                popAndPut(imageId, image);
            }

            return image;
        }
    }

    private final int _maxMemoryImages;

    @Override
    public void put(ImageID imageId, Image image)
    {
        synchronized (_cacheLock)
        {
            _debugPut++;
            popAndPut(imageId, image);
            // Dropping the disk copy of this exact id ensures a later eviction writes the new
            // image, since moveOldestToDisk skips ids already on disk.
            _diskCache.remove(imageId, false);
        }
    }

    @Override
    public void remove(ImageID imageId, boolean anySizes)
    {
        synchronized (_cacheLock)
        {
            _memoryCache.remove(imageId, anySizes);
            _diskCache.remove(imageId, anySizes);
        }
    }

    @Override
    public void clear()
    {
        synchronized (_cacheLock)
        {
            _memoryCache.clear();
            _diskCache.clear();
        }
    }

    @Override
    public int size()
    {
        synchronized (_cacheLock)
        {
            return _memoryCache.size() + _diskCache.size();
        }
    }

    private void popAndPut(ImageID imageId, Image image)
    {
        //Move the oldest images to disk until there is room for one more in memory
        while(_memoryCache.size() > _maxMemoryImages-1)
        {
            _debugPopped++;
            moveOldestToDisk();
        }

        _memoryCache.put(imageId, image);
    }
    
    private void moveOldestToDisk()
    {
        ImageID oldestID = _memoryCache.getOldest();
        // Skips the write when a disk copy already exists, for example an image that was promoted
        // from disk earlier.
        if(!_diskCache.contains(oldestID))
        {
            Image oldestIcon = _memoryCache.get(oldestID);
            _diskCache.put(oldestID, oldestIcon);
        }
        _memoryCache.remove(oldestID, false);
    }

    private void shrinkMemoryCache()
    {
        Date now = new Date();
        // With maxMemoryIdleTime 60000, anything not read or stored during the last minute is
        // moved out.
        Date latestValidTime = new Date(now.getTime() - _maxMemoryIdleTime);

        ArrayList<ImageID> relocateImageIds = new ArrayList();
        ArrayList<Image> relocateImages = new ArrayList();
        synchronized (_cacheLock)
        {
            _memoryCache.removeOlderThan(latestValidTime, relocateImageIds, relocateImages);
            for(int imageNum = 0; imageNum < relocateImageIds.size(); ++imageNum)
            {
                ImageID imageId = relocateImageIds.get(imageNum);
                // Images already on disk are only dropped from memory, not rewritten.
                if(!_diskCache.contains(imageId))
                    _diskCache.put(imageId, relocateImages.get(imageNum));
            }
        }
    }

    @Override
    public void run()
    {
        shrinkMemoryCache();
    }

    public String getStatus()
    {
        StringBuilder sb = new StringBuilder();

        synchronized (_cacheLock)
        {
            sb.append("GetMem:").append(_debugGetMem).append(" GetDisk:").append(_debugGetDisk).append(" Put:").append(_debugPut).append(" Popped:").append(_debugPopped).append("\n");
            
            sb.append(_memoryCache.getStatus());
            sb.append(_diskCache.getStatus());
            
            // Counters are reset after each report, so each status shows activity since the
            // previous call.
            _debugGetMem = 0; _debugGetDisk = 0; _debugPut = 0; _debugPopped = 0;
        }
        return sb.toString();
    }
}
