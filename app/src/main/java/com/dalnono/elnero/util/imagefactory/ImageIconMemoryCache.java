/*
 * Keeps image icons in a HashMap keyed by ImageID, each wrapped with the time it was stored or
 * last read. get refreshes that time. removeOlderThan evicts every entry whose time is before a
 * cutoff and appends the evicted ids and icons to two lists supplied by the caller.
 */
package com.dalnono.elnero.util.imagefactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.ImageIcon;

class ImageIconMemoryCache implements ImageIconContainer
{
    private HashMap<ImageID, ImageData> _cache;

    public ImageIconMemoryCache()
    {
        _cache = new HashMap<ImageID, ImageData>();
    }

    @Override
    public boolean contains(ImageID imageID)
    {
        return _cache.containsKey(imageID);
    }

    @Override
    public ImageIcon get(ImageID imageID)
    {
        ImageData cacheData = _cache.get(imageID);
        // Callers must check contains first, because an unknown id leaves cacheData null here.
        cacheData.accessTime = new Date();
        return cacheData.imageIcon;
    }

    @Override
    public void put(ImageID imageID, ImageIcon imageIcon)
    {
        ImageData cacheData = new ImageData(imageIcon, new Date());
        _cache.put(imageID, cacheData);
    }

    @Override
    public void remove(ImageID imageID)
    {
        _cache.remove(imageID);
    }

    @Override
    public void clear()
    {
        _cache.clear();
    }
    
    public void removeOlderThan(Date olderThan, ArrayList<ImageID> keys, ArrayList<ImageIcon> values)
    {
        // Removing through the iterator avoids a ConcurrentModificationException during the walk.
        // keys and values receive their entries in the same order, so matching indexes pair up.
        Iterator<ImageID> it = _cache.keySet().iterator();
        while(it.hasNext())
        {
            ImageID k = it.next();
            ImageData v = _cache.get(k);
            if(v.accessTime.before(olderThan))
            {
                it.remove();
                keys.add(k);
                values.add(v.imageIcon);
            }
        }
    }

    private class ImageData
    {
        ImageIcon imageIcon;
        Date accessTime;

        public ImageData(ImageIcon imageIcon, Date accessTime)
        {
            this.imageIcon = imageIcon;
            this.accessTime = accessTime;
        }
    }
}
