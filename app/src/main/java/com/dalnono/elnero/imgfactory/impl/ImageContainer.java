/*
 * Storage contract for images keyed by ImageID: lookup, insert, removal with a completeness flag,
 * presence check, clearing and count.
 */
package com.dalnono.elnero.imgfactory.impl;

import java.awt.Image;

/**
 * Container for images cached by the ImgFactory.
 */
interface ImageContainer {
    public Image get(ImageID imageId);
    public void put(ImageID imageId, Image image);
    public void remove(ImageID imageId, boolean complete);
    public boolean contains(ImageID imageId);
    public void clear();
    public int size();
}
