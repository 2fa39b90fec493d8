/*
 * Keeps images as PNG files in a temporary directory, with a map from ImageID to file name as the
 * only record of what is stored. A new instance makes the directory and then empties it. Put
 * writes a new uniquely named file, get reads it back into a fresh ImageIcon, and remove deletes
 * both the file and its map entry. Nothing here is synchronized; ImageIconCache makes its get,
 * put, remove, contains and clear calls while holding its own lock.
 */
package com.dalnono.elnero.imgfactory.impl;

import com.dalnono.elnero.util.FileUtilities;
import com.dalnono.elnero.util.ImageUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

class ImageIconDiskCache implements ImageIconContainer 
{
    private String _cacheDir;
    private HashMap<ImageID, String> _cacheIndex = new HashMap<ImageID, String>();
    
    public ImageIconDiskCache() {
        createCacheDir();
        clear();
    }

    @Override
    public boolean contains(ImageID id) {
        return _cacheIndex.containsKey(id);
    }

    @Override
    public ImageIcon get(ImageID id) {
        // The file path is the directory string joined directly to the stored name; a read failure
        // is logged and null is returned.
        File imageFile = new File(_cacheDir + _cacheIndex.get(id));
        ImageIcon imageIcon = null;
        try {
            imageIcon = new ImageIcon(ImageIO.read(imageFile));
        } catch (IOException ex) {
            Logger.getLogger(ImageIconDiskCache.class.getName()).log(Level.SEVERE, null, ex);
        }
        return imageIcon;
    }

    @Override
    public void put(ImageID id, ImageIcon imageIcon) {
        try {
            // createTempFile picks a name not yet used in the directory, so each put gets its own
            // file; the index is updated only after the PNG write succeeds.
            File tempFile = File.createTempFile("temp", ".png", new File(_cacheDir));
            writeImageIconToFile(imageIcon, tempFile);
            _cacheIndex.put(id, tempFile.getName());
        } catch (IOException ex) {
            Logger.getLogger(ImageIconDiskCache.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public void remove(ImageID id, boolean matchKey) {
        if(!matchKey) {
            String fileName = _cacheIndex.get(id);
            if(fileName != null) {
                removeFile(fileName);
                _cacheIndex.remove(id);
            }
        } else {   
            // With matchKey, every size stored for the same Key is dropped, comparing keys with
            // Object.equals rather than the toString comparison ImageID itself uses. The
            // iterator's own remove keeps the loop from failing on a changed map.
            Iterator<Map.Entry<ImageID, String>> it = _cacheIndex.entrySet().iterator();
            while(it.hasNext()) {
                Map.Entry<ImageID,String> entry = it.next();
                if(entry.getKey().Key.equals(id.Key)) {
                    removeFile(entry.getValue());
                    it.remove();
                }
            }
        }
    }
    
    private void removeFile(String fileName) {
        File removeFile = new File(_cacheDir + fileName);
        if (!removeFile.delete()) {
            Logger.getLogger(ImageIconDiskCache.class.getName()).log(Level.SEVERE, "Failed to delete " + removeFile);
        }
    }

    /**
     * Deletes every file in the directory, including any that are not in the index. Being final,
     * it cannot be overridden, which matters because the constructor calls it.
     */
    @Override
    public final void clear() {
        _cacheIndex.clear();
        File[] imageFiles = new File(_cacheDir).listFiles();
        
        for (File removeFile : imageFiles) {
            if (!removeFile.delete()) {
                Logger.getLogger(ImageIconDiskCache.class.getName()).log(Level.SEVERE, "Failed to delete " + removeFile);
            }
        }
    }
    
    private void createCacheDir() {
        _cacheDir = FileUtilities.createTempDir("ImageCache");
    }
    
    private static void writeImageIconToFile(ImageIcon img, File file) throws IOException {
        // The icon's Image may be of any kind, so it is converted into a BufferedImage that
        // ImageIO can write.
        BufferedImage bi = ImageUtils.createBufferedImage(img.getImage());
        ImageIO.write(bi, "png", file);
    }

    public String getStatus() {
        return "";
    }
    
}
