/*
 * Archive entry for an image cache index, stored as "Cache/<index name>.imgcache" with the index
 * name as its display name; reading and writing are delegated to ImageCacheSerializer.
 * ElneroArchive matches folders by prefix, so the ".imgcache" extension is what separates these
 * entries from the image files under "Cache/Images".
 */
package com.dalnono.elnero.archive.mtz;

import com.dalnono.elnero.imgfactory.serialization.ImageCacheIndex;
import com.dalnono.elnero.imgfactory.serialization.ImageCacheSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageCacheIndexEntry extends Entry<ImageCacheIndex>
{
    final static String DefaultFolder = "Cache";
    public static final String Type = "imgcache";

    public ImageCacheIndexEntry(ImageCacheIndex index)
    {
        super(index, DefaultFolder, index.getName() + "." + Type, index.getName());
    }

    public ImageCacheIndexEntry(String entryName)
    {
        super(entryName);
    }

    @Override
    protected ImageCacheIndex read(InputStream is) throws IOException
    {
        return ImageCacheSerializer.read(is);
    }

    @Override
    protected void write(ImageCacheIndex data, OutputStream os) throws IOException
    {
        ImageCacheSerializer.write(data, os);
    }

}
