/*
 * Holds images in a HashMap keyed by ImageID, stamping each with the time it was last stored or
 * read. These stamps drive eviction: getOldest finds the least recently used entry, and
 * removeOlderThan takes out every entry idle since a given time and hands them back so the caller
 * can move them elsewhere. Nothing here synchronises; SwappingImageCache makes every call under
 * its own lock.
 */
package com.dalnono.elnero.imgfactory.impl;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Keeps resized images in a cache to avoid having to resize every time.
 */
class ImageMemoryCache implements ImageContainer
{
    private final HashMap<ImageID, ImageData> _cache = new HashMap();

    /**
     * Pairs an image with the time it was last stored or read.
     */
    private class ImageData
    {
        Image image;
        Date accessTime;

        public ImageData(Image image, Date accessTime)
        {
            this.image = image;
            this.accessTime = accessTime;
        }
    }

    public ImageMemoryCache()
    {
    }

    @Override
    public boolean contains(ImageID imageId)
    {
        return _cache.containsKey(imageId);
    }

    @Override
    public Image get(ImageID imageId)
    {
        ImageData imageData = _cache.get(imageId);
        // The id must be present, so callers check contains first; refreshing the time here is
        // what makes getOldest return the least recently used entry.
        imageData.accessTime = new Date();
        return imageData.image;
    }

    @Override
    public void put(ImageID imageId, Image image)
    {
        ImageData imageData = new ImageData(image, new Date());
        // Storing an existing id replaces its image and resets its time.
        _cache.put(imageId, imageData);
    }

    @Override
    public void remove(ImageID imageId, boolean anySize)
    {
        if(!anySize)
        {
            _cache.remove(imageId);
        }
        else
        {
            Iterator<Map.Entry<ImageID, ImageData>> it = _cache.entrySet().iterator();
            while(it.hasNext())
            {
                Map.Entry<ImageID, ImageData> entry = it.next();
                // Matches on the Key field alone, so every entry sharing that Key goes, whatever
                // its other fields.
                if(entry.getKey().Key.equals(imageId.Key))
                {
                    it.remove();
                }
            }
        }
    }

    @Override
    public void clear()
    {
        _cache.clear();
    }

    @Override
    public int size()
    {
        return _cache.size();
    }

    /**
     * Linear scan; returns null when the cache is empty, and because the comparison is strict,
     * ties go to the first entry in HashMap iteration order.
     */
    public ImageID getOldest()
    {
        Date oldestDate = null;
        ImageID oldestID = null;
        for(Map.Entry<ImageID, ImageData> entry : _cache.entrySet())
        {
            ImageData imageData = entry.getValue();
            if(oldestDate == null || imageData.accessTime.before(oldestDate))
            {
                oldestDate = imageData.accessTime;
                oldestID = entry.getKey();
            }
        }
        return oldestID;
    }

    /**
     * Removes entries whose time is strictly before the given time and appends them to both lists
     * in parallel, so index i of each list refers to the same entry; the lists are not cleared
     * first.
     */
    public void removeOlderThan(Date time, ArrayList<ImageID> outImageIds, ArrayList<Image> outImages)
    {
        Iterator<ImageID> itr = _cache.keySet().iterator();
        while(itr.hasNext())
        {
            ImageID imageId = itr.next();
            ImageData imageData = _cache.get(imageId);
            if(imageData.accessTime.before(time))
            {
                // Removing through the key-set iterator also removes the map entry without a
                // ConcurrentModificationException.
                itr.remove();
                outImageIds.add(imageId);
                outImages.add(imageData.image);
            }
        }
    }

    public String getStatus()
    {
        // Only BufferedImage entries add to size and to the parenthesised count; other Image types
        // appear only in the total.
        long size = 0;
        int buffered = 0;
        BufferedImage bImg;
        for(Map.Entry<ImageID, ImageData> entry : _cache.entrySet())
        {
            Image image = entry.getValue().image;
            if(image instanceof BufferedImage)
            {
                bImg = (BufferedImage)image;
                buffered++;
                size += bImg.getData().getDataBuffer().getSize();
            }
        }
        
        StringBuilder sb = new StringBuilder("Memory Cache\n");
        sb.append("   Images = ").append(_cache.size()).append(" (").append(buffered).append(")\n");
        // Integer division truncates, e.g. size 3145728 prints as 3072KB and 3MB.
        sb.append("   Buffered size = ").append(size).append("B = ").append(size/1024).append("KB = ").append(size/1024/1024).append("MB");
        sb.append("\n");
        return sb.toString();
    }
}
