/*
 * Base for sources that return a tile by column and row index; TilingAdapter.write sets the tile
 * cache here before any tile is requested.
 */
package com.dalnono.elnero.util.jai;

import javax.media.jai.TileCache;

public abstract class TileSupplier {
    private TileCache cache;

    public void setCache(TileCache cache) {
        this.cache = cache;
    }

    public TileCache getCache() {
        return cache;
    }

    public abstract TileInfo getTile(int tileIndexX, int tileIndexY);
}
