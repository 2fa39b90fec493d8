/*
 * Stores images as PNG files in a temporary directory, with an in-memory map from each ImageID to
 * its file name. put writes the image to a uniquely named file in that directory and records the
 * name, and get reads it back with ImageIO. contains checks the index and also that the file still
 * exists. Before get and put, verifyCache recreates the directory and empties the index if the
 * directory has vanished. The constructor creates the directory and then calls clear, which
 * deletes whatever files are in it.
 */
package com.dalnono.elnero.imgfactory.impl;

import com.dalnono.elnero.util.FileUtilities;
import com.dalnono.elnero.util.ImageUtils;

import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

/**
 * Keeps resized images in a cache to avoid having to resize every time.
 */
class ImageDiskCache implements ImageContainer
{
    /**
     * Values are bare file names, not paths; each is resolved against _cacheDir when used, so they
     * only stay valid for the current directory.
     */
    private final HashMap<ImageID, String> _cacheIndex = new HashMap();
    private File _cacheDir;

    public ImageDiskCache()
    {
        // The directory must exist before clear lists and deletes its contents.
        createCacheDir();
        clear();
    }

    @Override
    public boolean contains(ImageID imageId)
    {
        String filename = _cacheIndex.get(imageId);
        if(filename != null)
        {
            File file = new File(_cacheDir, filename);
            if(file.exists())
                return true;
            else
            {
                // The index named a file that is gone, so the stale entry is dropped and later
                // calls for this id return false; verifyCache then resets everything if the whole
                // directory is missing.
                _cacheIndex.remove(imageId);
                verifyCache();
            }
        }

        return false;
    }

    @Override
    public Image get(ImageID imageId)
    {
        verifyCache();
        File file = new File(_cacheDir, _cacheIndex.get(imageId));
        Image image = null;
            // ImageIO.read returns null when no reader recognises the file, and any exception is
            // logged, so a failed read yields null rather than throwing.
            try
            {
                image = ImageIO.read(file);
            } catch(Exception ex)
            {
                Logger.getLogger(ImageDiskCache.class.getName()).log(Level.SEVERE, null, ex);
            }
        return image;
    }

    @Override
    public void put(ImageID imageId, Image image)
    {
        verifyCache();
        try
        {
            // createTempFile needs the directory to exist.
            _cacheDir.mkdirs();
            // createTempFile picks a name not already used in the directory, so two entries never
            // share a file.
            File temp = File.createTempFile("temp", ".png", _cacheDir);
            writeImageToFile(image, temp);

            // The index is updated only after the write succeeds; on IOException the id stays
            // unindexed.
            _cacheIndex.put(imageId, temp.getName());
        } catch(IOException ex)
        {
            Logger.getLogger(ImageDiskCache.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public void remove(ImageID imageId, boolean anySize)
    {
        // With anySize false only this exact id is removed; with true every entry whose Key field
        // equals this id's Key is removed, whatever its other fields.
        if(!anySize)
        {
            String fileName = _cacheIndex.get(imageId);
            if(fileName != null)
            {
                removeFile(fileName);
                _cacheIndex.remove(imageId);
            }
        }
        else
        {
            Iterator<Map.Entry<ImageID, String>> it = _cacheIndex.entrySet().iterator();
            while(it.hasNext())
            {
                Map.Entry<ImageID, String> entry = it.next();
                if(entry.getKey().Key.equals(imageId.Key))
                {
                    removeFile(entry.getValue());
                    // Removing through the iterator avoids the ConcurrentModificationException
                    // that removing from the map mid-loop would cause.
                    it.remove();
                }
            }
        }
    }

    private void removeFile(String fileName)
    {
        File file = new File(_cacheDir, fileName);
        if(!file.delete())
        {
            Logger.getLogger(ImageDiskCache.class.getName()).log(Level.SEVERE, null, "Failed to delete " + file);
        }
    }

    @Override
    public final void clear()
    {
        _cacheIndex.clear();
        // Deletes every file in the directory, including ones the index never listed.
        final File[] files = _cacheDir.listFiles();
        for(File file : files)
        {
            if(!file.delete())
            {
                Logger.getLogger(ImageDiskCache.class.getName()).log(Level.SEVERE, null, "Failed to delete " + file);
            }
        }
    }

    @Override
    public int size()
    {
        return _cacheIndex.size();
    }

    private void createCacheDir()
    {
        _cacheDir = FileUtilities.createTempDir("ImageCache");
    }

    private static void writeImageToFile(Image image, File file) throws IOException
    {
        ImageIO.write(ImageUtils.createBufferedImage(image), "png", file);
    }

    private void verifyCache()
    {
        //The cache dir may have been deleted, so recreate it and drop the stale index
        if(!_cacheDir.exists())
        {
            createCacheDir();
            _cacheIndex.clear();
        }
    }

    public String getStatus()
    {
        StringBuilder sb = new StringBuilder("Disk cache\n");
        sb.append("   Images = ").append(_cacheIndex.size());
        return sb.toString();
    }
}
