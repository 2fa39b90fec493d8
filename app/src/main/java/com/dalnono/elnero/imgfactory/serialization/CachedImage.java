package com.dalnono.elnero.imgfactory.serialization;

import java.awt.Image;

/**
 * One cached entity image as saved in a graph file: the name of its cache index, its id in that
 * index and the image itself.
 */
public class CachedImage {
    /**
     * Every field is final and set once in the constructor; the image object itself is not copied.
     */
    private final String _cacheName;
    private final int _id;
    private final Image _image;

    public CachedImage(String cacheName, int id, Image image) {
        _cacheName = cacheName;
        _id = id;
        _image = image;
    }

    public String getCacheName() {
        return _cacheName;
    }

    public int getId() {
        return _id;
    }

    public Image getImage() {
        return _image;
    }
}
