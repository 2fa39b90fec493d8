package com.dalnono.elnero.imgfactory.imex;

import com.dalnono.elnero.archive.mtz.Entry;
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

/**
 * Cached image stored as Cache/Images/<cacheName>_<id>.png; read() recovers both parts from that
 * name.
 */
public class ImageCacheFileEntry extends Entry<CachedImage> {
    public static final String DefaultFolder = "Cache/Images";
    public static final String Type = "png";

    public ImageCacheFileEntry(CachedImage cachedImage) {
        super(cachedImage, DefaultFolder, cachedImage.getCacheName() + "_" + cachedImage.getId() + "." + Type);
    }

    public ImageCacheFileEntry(String entryName) {
        super(entryName);
    }

    @Override
    protected CachedImage read(InputStream is) throws IOException {
        // Greedy group: a name like "icons_big_42" splits into cache "icons_big" and id 42.
        Matcher m = Pattern.compile("^(.*)_(\\d+)$").matcher(getTypeName());
        if (m.matches()) {
            try {
                BufferedImage image = ImageIO.read(is);
                return new CachedImage(m.group(1), Integer.parseInt(m.group(2)), image);
            } catch (NumberFormatException nfe) {
                Logger.getLogger(ImageCacheFileEntry.class.getName()).warning("Could not extract ID from cache file name.");
            }
        }
        // Names without a trailing "_<digits>" give null without reading the stream.
        return null;
    }

    @Override
    protected void write(CachedImage data, OutputStream os) throws IOException {
        // Converted first since ImageIO writes only RenderedImages.
        ImageIO.write(ImageUtils.createBufferedImage(data.getImage()), Type, os);
    }
}
