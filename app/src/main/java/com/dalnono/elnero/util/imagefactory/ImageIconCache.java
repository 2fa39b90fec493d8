/*
 * Two-tier store of ImageIcons keyed by ImageID: new entries go to memory, and a Timer task moves
 * entries from memory to disk. Every lookup and change takes one shared lock, which the periodic
 * shrink also takes, so a shrink cannot interleave with a lookup. The constructor schedules the
 * first shrink shrinkPeriod milliseconds after creation and then every shrinkPeriod milliseconds,
 * with a cutoff memoryIdleTime milliseconds before the current time.
 */
package com.dalnono.elnero.util.imagefactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.ImageIcon;

class ImageIconCache extends TimerTask implements ImageIconContainer {

    private ImageIconMemoryCache _memoryCache;
    private ImageIconDiskCache _diskCache;
    private final Object _cacheLock = new Object();
    private final int _maxMemoryIdleTime;
    private Timer _shrinkTimer;

    public ImageIconCache(int shrinkPeriod, int memoryIdleTime) {
        _maxMemoryIdleTime = memoryIdleTime;
        _memoryCache = new ImageIconMemoryCache();
        _diskCache = new ImageIconDiskCache();
        
        _shrinkTimer = new Timer();
        _shrinkTimer.scheduleAtFixedRate(this, shrinkPeriod, shrinkPeriod);
    }

    public boolean contains(ImageID id) {
        synchronized (_cacheLock) {
            if (_memoryCache.contains(id)) {
                return true;
            }
            if (_diskCache.contains(id)) {
                return true;
            }
        }
        return false;
    }

    public ImageIcon get(ImageID id) {
        synchronized (_cacheLock) {
            if (_memoryCache.contains(id)) {
                return _memoryCache.get(id);
            } else {
                // A miss in memory reads from disk and copies the result back into memory, so the
                // next lookup is served from memory.
                ImageIcon result = _diskCache.get(id);
                _memoryCache.put(id, result);
                return result;
            }
        }
    }

    public void put(ImageID id, ImageIcon image) {
        synchronized (_cacheLock) {
            // Always put things in memory cache first
            // The Timer will push it to disk cache if
            // not used for a certain time
            _memoryCache.put(id, image);
        }
    }

    public void remove(ImageID key) {
        synchronized (_cacheLock) {
            if (_memoryCache.contains(key)) {
                _memoryCache.remove(key);
            }
            if (_diskCache.contains(key)) {
                _diskCache.remove(key);
            }
        }
    }

    public void clear() {
        synchronized (_cacheLock) {
            _memoryCache.clear();
            _diskCache.clear();
        }
    }

    private void shrinkMemoryCache() {
        final Date now = new Date();
        final Date max = new Date(now.getTime() - _maxMemoryIdleTime);
        
        final ArrayList<ImageID> keys = new ArrayList<ImageID>();
        final ArrayList<ImageIcon> icons = new ArrayList<ImageIcon>();

        synchronized (_cacheLock) {
            // The entries handed back in keys and icons, paired by index, are written to disk
            // unless the disk tier already holds that id. For example, with an idle time of 600000
            // ms, a scan at time t passes a cutoff of t minus 600000 ms.
            _memoryCache.removeOlderThan(max, keys, icons);

            for (int i = 0; i < keys.size(); i++) {
                ImageID id = keys.get(i);
                if (!_diskCache.contains(id)) {
                    _diskCache.put(id, icons.get(i));
                }
            }
        }
    }

    @Override
    public void run() {
        shrinkMemoryCache();
    }
    
}
