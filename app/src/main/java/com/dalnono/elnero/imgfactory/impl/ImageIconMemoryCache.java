/*
 * Holds images in a HashMap keyed by ImageID, with each entry also recording when it was last
 * stored or read. ImageIconCache calls removeOlderThan on its timer to take out entries idle past
 * a cutoff and hand them to the disk cache.
 */
package com.dalnono.elnero.imgfactory.impl;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.ImageIcon;

class ImageIconMemoryCache implements ImageIconContainer {
    private HashMap<ImageID, ImageData> _cache = new HashMap<ImageID, ImageData>();
    
    public ImageIconMemoryCache() {
        
    }

    @Override
    public boolean contains(ImageID id) {
        return _cache.containsKey(id);
    }

    @Override
    public ImageIcon get(ImageID id) {
        // Assumes the id is present, since a missing one yields null data; ImageIconCache checks
        // contains first. Reading refreshes the access time, which keeps a used image out of the
        // next idle sweep.
        ImageData data = _cache.get(id);
        data.accessTime = new Date();
        return data.imageIcon;
    }

    @Override
    public void put(ImageID id, ImageIcon imageIcon) {
        ImageData data = new ImageData(imageIcon, new Date());
		_cache.put(id, data);
    }

    @Override
    public void remove(ImageID id, boolean matchKey) {
        if(!matchKey) {
            _cache.remove(id);
        } else {   
            Iterator<Map.Entry<ImageID, ImageData>> it = _cache.entrySet().iterator();
            while(it.hasNext()) {
                Map.Entry<ImageID,ImageData> entry = it.next();
                if(entry.getKey().Key.equals(id.Key)) {
                    it.remove();
                }
            }
        }
    }

    @Override
    public void clear() {
        _cache.clear();
    }
    
    /**
     * Matching ids and icons are appended at the same index of the two lists, and ImageIconCache
     * pairs them by that index. The test is strictly before, so an entry stamped exactly at the
     * cutoff stays.
     */
    public void removeOlderThan(Date accessTimeCutOff,  ArrayList<ImageID> ids, ArrayList<ImageIcon> imageIcons) {
        Iterator<ImageID> it = _cache.keySet().iterator();
		while(it.hasNext()) {
			ImageID id = it.next();
			ImageData data = _cache.get(id);
			if(data.accessTime.before(accessTimeCutOff)) {
				
				it.remove();
				ids.add(id);
				imageIcons.add(data.imageIcon);
			}
		}
    }
    
    public String getStatus() {
		int numImgsBuffered = 0;
		long bufferedSize = 0;

		for (Map.Entry<ImageID, ImageData> entry : _cache.entrySet()) 
		{
			Image img = entry.getValue().imageIcon.getImage();
			if ( img instanceof BufferedImage)
			{
				BufferedImage buffImg = (BufferedImage) img;
				numImgsBuffered++;
				// Sums the element counts of each BufferedImage's data buffer; other kinds of
				// Image are counted in Images but not here.
				bufferedSize += buffImg.getData().getDataBuffer().getSize();
			}
		}

        StringBuilder sb = new StringBuilder();

        sb.append("Memory Cache");
        sb.append("\n");
        sb.append("============");
        sb.append("\n");

		sb.append("Images = ");
        sb.append(_cache.size());
        sb.append("\n");

		sb.append("Buffered = ");
		sb.append(numImgsBuffered);
        sb.append("\n");

		sb.append("Buffered size = ");
		sb.append(bufferedSize);
		sb.append("B = ");
		// Integer division: 3,000,000 gives 2929 KB and 2 MB.
		sb.append( (bufferedSize / 1024));
		sb.append("KB = ");
		sb.append( (bufferedSize / 1024) / 1024);
		sb.append("MB");
        sb.append("\n");

        return sb.toString();
	}
    
    private class ImageData {

        ImageIcon imageIcon;
        Date accessTime;

        public ImageData(ImageIcon imageIcon, Date accessTime) {
            this.imageIcon = imageIcon;
            this.accessTime = accessTime;
        }
    }
}
