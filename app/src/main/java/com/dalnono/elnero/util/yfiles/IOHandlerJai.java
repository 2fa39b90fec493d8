package com.dalnono.elnero.util.yfiles;

import java.awt.image.BufferedImage;

/**
 * Image format settings for the tiled (JAI) export of graphs too large to render as one image.
 */
public abstract class IOHandlerJai {

    /**
     * Whether the written image keeps an alpha channel.
     */
    public boolean isTransparencyEnabled() {
        // Off by default, so images are TYPE_INT_RGB with no alpha.
        return false;
    }

    /**
     * Creates an image of the handler's pixel type; every tile of one export has this layout.
     */
    public BufferedImage createImage(int width, int height) {
        // Width and height must be positive; BufferedImage rejects zero or less.
        return new BufferedImage(width, height, isTransparencyEnabled() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
    }
}
