package com.dalnono.elnero.imgfactory.impl;

import javax.swing.ImageIcon;

/**
 * Container class storing ImageIcon's with their associated ImageID's
 */
interface ImageIconContainer {
    
    /**
     * Takes an id that is already present, so callers should check contains first.
     */
    public ImageIcon get(ImageID key);
    public void put(ImageID id, ImageIcon imageIcon);
    /**
     * When matchKey is true, every size stored under id.Key is removed.
     */
    public void remove(ImageID id, boolean matchKey);
	public boolean contains(ImageID id);
	public void clear();
    
}
