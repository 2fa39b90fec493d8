/*
 * Archive entry for one cached image, stored as a PNG under "Cache/Images" with a name of the form
 * "<cache name>_<id>.png". Writing converts the image with ImageUtils.createBufferedImage before
 * encoding. Reading rebuilds the cache name and id from the entry name rather than from the file
 * content.
 */
package com.dalnono.elnero.archive.mtz;

import com.dalnono.elnero.imgfactory.serialization.CachedImage;
import com.dalnono.elnero.util.ImageUtils;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class ImageCacheFileEntry extends Entry<CachedImage>
{
    final static String DefaultFolder = "Cache/Images";
    public static final String Type = "png";

    public ImageCacheFileEntry(CachedImage cachedImage)
    {
        // No display name is passed, so the display name falls back to the base name, e.g.
        // "icons_7".
        super(cachedImage, DefaultFolder, cachedImage.getCacheName() + "_" + Integer.toString(cachedImage.getId()) + "." + Type);
    }

    public ImageCacheFileEntry(String entryName)
    {
        super(entryName);
    }

    @Override
    protected CachedImage read(InputStream is) throws IOException
    {
        // The greedy first group splits at the last underscore, so "my_cache_12" gives cache name
        // "my_cache" and id 12. A name without a trailing "_digits" does not match, and read
        // returns null without touching the stream.
        Pattern p = Pattern.compile("^(.*)_(\\d+)$");
        Matcher m = p.matcher(getTypeName());
        if (m.matches() && m.groupCount() == 2)
        {
            try
            {
                String cacheName = m.group(1);
                int id = Integer.parseInt(m.group(2));
                BufferedImage image = ImageIO.read(is);
                return new CachedImage(cacheName, id, image);
            }
            catch (NumberFormatException nfe)
            {
                // A digit run too large for int, such as "icons_9999999999", makes parseInt fail;
                // the failure is logged and null is returned.
                Logger.getLogger(ImageCacheFileEntry.class.getName()).warning("Could not extract ID from cache file name.");
            }
        }
        return null;
    }

    @Override
    protected void write(CachedImage data, OutputStream os) throws IOException
    {
        BufferedImage image = ImageUtils.createBufferedImage(data.getImage());
        ImageIO.write(image, "png", os);
    }
}
