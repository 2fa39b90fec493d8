/*
 * Immutable holder that pairs one tile image with its width, height and pixel offset inside the
 * full image; TilingAdapter's computeTile reads the image and the offsets to place the tile's
 * raster.
 */
package com.dalnono.elnero.util.jai;

import java.awt.image.BufferedImage;

public class TileInfo {
    private final BufferedImage tile;
    private final int tileWidth;
    private final int tileHeight;
    /**
     * Offsets are pixel positions in the whole image, not tile indices, and become the origin of
     * the raster built for the tile.
     */
    private final int imageOffsetX;
    private final int imageOffsetY;

    public TileInfo(BufferedImage tile, int tileWidth, int tileHeight, int imageOffsetX, int imageOffsetY) {
        this.tile = tile;
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
        this.imageOffsetX = imageOffsetX;
        this.imageOffsetY = imageOffsetY;
    }

    public BufferedImage getTile() {
        return tile;
    }

    public int getTileWidth() {
        return tileWidth;
    }

    public int getTileHeight() {
        return tileHeight;
    }

    public int getImageOffsetX() {
        return imageOffsetX;
    }

    public int getImageOffsetY() {
        return imageOffsetY;
    }
}
