/*
 * Basic get, put, remove, contains and clear operations of an ImageIcon store keyed by ImageID.
 */
package com.dalnono.elnero.util.imagefactory;

import javax.swing.ImageIcon;

interface ImageIconContainer {
    ImageIcon get(ImageID key);
    void put(ImageID key, ImageIcon image);
    void remove(ImageID key);
    boolean contains(ImageID key);
    void clear();
}
