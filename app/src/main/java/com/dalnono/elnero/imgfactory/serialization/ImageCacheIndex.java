package com.dalnono.elnero.imgfactory.serialization;

import com.dalnono.elnero.util.FastURL;

import java.util.TreeMap;

/**
 * Named index of the cached images saved with a graph: maps each image id to the URL the image was
 * loaded from.
 */
public class ImageCacheIndex extends TreeMap<Integer, FastURL> {
    private final String _name;

    /**
     * Starts empty; as a TreeMap, ids iterate in ascending order.
     */
    public ImageCacheIndex(String name) {
        _name = name;
    }

    public String getName() {
        return _name;
    }
}
