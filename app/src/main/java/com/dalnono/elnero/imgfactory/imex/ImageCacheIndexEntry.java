package com.dalnono.elnero.imgfactory.imex;

import com.dalnono.elnero.archive.mtz.Entry;
import com.dalnono.elnero.imgfactory.serialization.ImageCacheIndex;
import com.dalnono.elnero.util.FastURL;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Image cache index stored as Cache/<name>.imgcache, one "id URL" line per cached image.
 */
public class ImageCacheIndexEntry extends Entry<ImageCacheIndex> {
    public static final String DefaultFolder = "Cache";
    public static final String Type = "imgcache";

    public ImageCacheIndexEntry(ImageCacheIndex index) {
        super(index, DefaultFolder, index.getName() + "." + Type, index.getName());
    }

    public ImageCacheIndexEntry(String entryName) {
        super(entryName);
    }

    @Override
    protected ImageCacheIndex read(InputStream is) throws IOException {
        // The index is named after the entry's type name.
        ImageCacheIndex index = new ImageCacheIndex(getTypeName());
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
        String line;
        while ((line = reader.readLine()) != null) {
            int space = line.indexOf(' ');
            // Lines without a space, or starting with one, are skipped; the URL is everything
            // after the first space.
            if (space > 0) {
                // A non-numeric id throws NumberFormatException out of read.
                index.put(Integer.parseInt(line.substring(0, space)), new FastURL(line.substring(space + 1)));
            }
        }
        return index;
    }

    @Override
    protected void write(ImageCacheIndex data, OutputStream os) throws IOException {
        // Same UTF-8 "id URL" line format that read() parses.
        Writer writer = new OutputStreamWriter(os, StandardCharsets.UTF_8);
        for (Map.Entry<Integer, FastURL> e : data.entrySet()) {
            writer.write(e.getKey() + " " + e.getValue() + "\n");
        }
        // Flushed, not closed, so the given stream stays open.
        writer.flush();
    }
}
