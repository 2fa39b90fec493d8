/*
 * Stores image icons as PNG files in a subdirectory of the system temp directory and keeps an
 * in-memory map from ImageID to file name. The constructor builds the directory path from
 * java.io.tmpdir and creates the directory. It then calls clear, which empties both the map and
 * the directory, so files left from earlier runs are deleted at startup. put writes each icon
 * through writeImageIconToFile into a new temp file, and get reads it back with ImageIO, returning
 * null if the read fails.
 */
package com.dalnono.elnero.util.imagefactory;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

class ImageIconDiskCache implements ImageIconContainer
{
    /**
     * Values are bare file names; get and remove prepend _cacheDir, which always ends with a
     * separator.
     */
    private HashMap<ImageID, String> _cacheIndex = new HashMap<ImageID, String>();
    private String _cacheDir;

    public ImageIconDiskCache()
    {
        createCacheDir();
        // clear must run after createCacheDir because it lists the files in _cacheDir.
        clear();
    }

    public boolean contains(ImageID imageID)
    {
        return _cacheIndex.containsKey(imageID);
    }

    public ImageIcon get(ImageID imageID)
    {
        File f = new File(_cacheDir + _cacheIndex.get(imageID));
        ImageIcon ii = null;
        try
        {
            ii = new ImageIcon(ImageIO.read(f));
        }
        catch (IOException ex)
        {
            Logger.getLogger(ImageIconDiskCache.class.getName()).log(Level.SEVERE, null, ex);
        }
        return ii;
    }

    public void put(ImageID imageID, ImageIcon imageIcon)
    {
        try
        {
            // createTempFile gives each put a unique name such as temp123.png, so entries never
            // collide on disk.
            File f = File.createTempFile("temp", ".png", new File(_cacheDir));
            writeImageIconToFile(imageIcon, f);
            // The index is updated only after the write succeeds, so a failed write leaves any
            // earlier entry for this id untouched.
            _cacheIndex.put(imageID, f.getName());
        }
        catch (IOException ex)
        {
            Logger.getLogger(ImageIconDiskCache.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public void remove(ImageID imageID)
    {
        File f = new File(_cacheDir + _cacheIndex.get(imageID));
        // The entry leaves the index even if deleting the file fails; that failure is only logged.
        _cacheIndex.remove(imageID);
        if (!f.delete())
        {
            Logger.getLogger(ImageIconDiskCache.class.getName()).log(Level.SEVERE, "Failed to delete "+f);
        }
    }

    public void clear()
    {
        _cacheIndex.clear();
        for(File f : new File(_cacheDir).listFiles())
        {
            if (!f.delete())
            {
                Logger.getLogger(ImageIconDiskCache.class.getName()).log(Level.SEVERE, "Failed to delete "+f);
            }
        }
    }
    private void createCacheDir()
    {
        _cacheDir = System.getProperty("java.io.tmpdir");
        // A separator is added only when tmpdir lacks one, so /tmp becomes /tmp/ and then
        // /tmp/Elnero/ImageCache/.
        if (!_cacheDir.endsWith("/")
                && !_cacheDir.endsWith("\\"))
        {
            _cacheDir = _cacheDir + File.separatorChar;
        }
        _cacheDir = _cacheDir + "Elnero" + File.separatorChar + "ImageCache" + File.separatorChar;
        
        //try create the directory
        File f = new File(_cacheDir);                
        try
        {
            if (!f.exists())
            {f.mkdirs();}
        }
        //if directory could't be created there isn't much left to be done
        catch (SecurityException e)
        {
            Logger.getLogger(ImageIconDiskCache.class.getName()).log(Level.SEVERE, null, e);
        }
    }

    private static void writeImageIconToFile(ImageIcon imageIcon, File file) throws IOException
    {
        Image img = imageIcon.getImage();
        // Redrawing into a TYPE_INT_ARGB buffer turns any Image into a BufferedImage that ImageIO
        // can write as PNG with its alpha kept.
        BufferedImage bufferedImage =
                new BufferedImage(
                img.getWidth(null),
                img.getHeight(null),
                BufferedImage.TYPE_INT_ARGB);

        Graphics2D bGr = bufferedImage.createGraphics();
        bGr.drawImage(img, 0, 0, null);
        bGr.dispose();

        ImageIO.write(bufferedImage, "png", file);
    }
}
