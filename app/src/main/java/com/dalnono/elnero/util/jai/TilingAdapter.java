/*
 * Writes an image far larger than one buffer by computing it tile by tile: write describes a tiled
 * layout of the full size, builds a JAI tile cache and recycling tile factory, and wraps the
 * supplier in a sourceless JAI image. ImageIO.write then reads that image, which makes JAI call
 * computeTile, and so the supplier, for each tile it needs. The same cache is given to the
 * supplier through setCache, so printDiagnostics can read its hit and memory figures during the
 * write. The cache is flushed when writing ends, on success or failure.
 */
package com.dalnono.elnero.util.jai;

import com.dalnono.elnero.util.StringUtilities;
import com.sun.media.jai.codecimpl.util.RasterFactory;
import com.sun.media.jai.util.CacheDiagnostics;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.RecyclingTileFactory;
import javax.media.jai.SourcelessOpImage;
import javax.media.jai.TileCache;

/**
 * Writes a large image tile by tile, with the tiles provided by a {@link TileSupplier}.
 */
public class TilingAdapter {
    private static final Logger LOG = Logger.getLogger(TilingAdapter.class.getName());
    /**
     * 1048576 bytes is one mebibyte, so for example 512L * 1048576 = 536870912 bytes.
     */
    private static final long TILE_CACHE_SIZE_64MB = 64L * 1048576;
    private static final long TILE_CACHE_SIZE_128MB = 128L * 1048576;
    private static final long TILE_CACHE_SIZE_256MB = 256L * 1048576;
    private static final long TILE_CACHE_SIZE_512MB = 512L * 1048576;
    /**
     * Upper bound for the tile cache; setupConfig takes the smaller of this and half the maximum
     * heap.
     */
    private static final long DEFAULT_TILE_CACHE_SIZE = TILE_CACHE_SIZE_512MB;
    
    private final int tileSizeX;
    private final int tileSizeY;
    private final int totalImageWidth;
    private final int totalImageHeight;

    private final TileSupplier supplier;

    public TilingAdapter(int tileSizeX, int tileSizeY, int totalImageWidth, int totalImageHeight, TileSupplier supplier) {
        this.tileSizeX = tileSizeX;
        this.tileSizeY = tileSizeY;
        this.totalImageWidth = totalImageWidth;
        this.totalImageHeight = totalImageHeight;
        this.supplier = supplier;
    }

    /**
     * Only the template's sample model (bands and data type) is used, and every tile the supplier
     * returns is read with its own sample model.
     */
    public void write(File outFile, BufferedImage template, String formatName) throws IOException {
        // The layout starts at 0,0 and is cut into tileSizeX by tileSizeY tiles; for example 1000
        // by 700 pixels with 256-pixel tiles gives a grid of 4 by 3 tiles, and the last column and
        // row reach past the image edge.
        ImageLayout layout = new ImageLayout(0, 0, totalImageWidth, totalImageHeight);
        layout.setTileWidth(tileSizeX);
        layout.setTileHeight(tileSizeY);

        HashMap conf = setupConfig();
        TileCache cache = (TileCache) conf.get(JAI.KEY_TILE_CACHE);
        // The supplier gets the cache before writing starts, so printDiagnostics(supplier, ...)
        // sees the cache used by this write.
        supplier.setCache(cache);
        ConfigurableSourcelessOpImage op = new ConfigurableSourcelessOpImage(layout, conf, template.getSampleModel(), 0, 0, totalImageWidth, totalImageHeight, supplier);

        long timeStart = System.currentTimeMillis();
        try {
            // An IOException from the writer reaches the caller only after the finally block has
            // flushed the cache and logged the time.
            ImageIO.write(op, formatName, outFile);
        } finally {
            if (cache != null) {
                cache.flush();
                cache = null;
            }
            
            long delta = System.currentTimeMillis() - timeStart;
            LOG.log(Level.INFO, "Image writing time: {0} ms", delta);
        }
    }

    /**
     * Cache capacity is half the maximum heap capped at 512 MB: with a 2048 MB heap, 1024 MB is
     * capped to 512 MB, and with a 600 MB heap it is 300 MB. A memory threshold of 0.75 means that
     * when the cache is full, JAI reduces its usage to 75 percent of that capacity.
     */
    private HashMap<Object, Object> setupConfig() {
        HashMap conf = new HashMap();

        long memCapacity = (long) (0.5 * Runtime.getRuntime().maxMemory());
        memCapacity = Math.min(memCapacity, DEFAULT_TILE_CACHE_SIZE);
        TileCache cache = JAI.createTileCache(memCapacity);
        cache.setMemoryThreshold(0.75f);
        conf.put(JAI.KEY_TILE_CACHE, cache);
        // With recycling on and one RecyclingTileFactory serving as both factory and recycler,
        // rasters of tiles evicted from the cache can be reused for new tiles instead of being
        // allocated again.
        conf.put(JAI.KEY_CACHED_TILE_RECYCLING_ENABLED, Boolean.TRUE);
        RecyclingTileFactory recyclingFactory = new RecyclingTileFactory();
        conf.put(JAI.KEY_TILE_FACTORY, recyclingFactory);
        conf.put(JAI.KEY_TILE_RECYCLER, recyclingFactory);
        return conf;
    }

    /**
     * Logs only when the supplier's cache implements CacheDiagnostics, and otherwise does nothing;
     * the percentage argument is only formatted. The hit rate is hits / (hits + misses) * 100, so
     * 30 hits and 10 misses give 75.00; zero hits short-circuits to 0.0, which avoids 0/0 before
     * any lookup.
     */
    public static void printDiagnostics(TileSupplier supplier, String name, double percentage) {
        TileCache tileCache = supplier.getCache();
        if (tileCache instanceof CacheDiagnostics) {
            CacheDiagnostics diagnostics = CacheDiagnostics.class.cast(tileCache);
            long cacheHitCount = diagnostics.getCacheHitCount();
            long cacheMissCount = diagnostics.getCacheMissCount();
            long cacheMemoryUsed = diagnostics.getCacheMemoryUsed();
            long cacheTileCount = diagnostics.getCacheTileCount();

            double hitPercentage = cacheHitCount == 0 ? 0.0 : (double) cacheHitCount / (cacheHitCount + cacheMissCount) * 100.0;
            LOG.log(Level.INFO, "Writing {0} ({1}%, tile-cache: {2}% hit rate ({3}/{4}), {5} tiles, {6})...", new Object[]{
                name,
                    String.format("%.2f", percentage),
                    String.format("%.2f", hitPercentage),
                    cacheHitCount,
                    cacheMissCount,
                    cacheTileCount,
                    StringUtilities.bytesToString(cacheMemoryUsed)
            });
        }
    }

    /**
     * JAI image with no source images whose pixels come from the supplier; JAI calls computeTile
     * when a tile is needed and not in the cache.
     */
    private static class ConfigurableSourcelessOpImage extends SourcelessOpImage {
        private final TileSupplier supplier;

        public ConfigurableSourcelessOpImage(ImageLayout layout, Map configuration, SampleModel sampleModel, int imageMinX, int imageMinY, int totalImageWidth, int totalImageHeight, TileSupplier supplier) {
            super(layout, configuration, sampleModel, imageMinX, imageMinY, totalImageWidth, totalImageHeight);
            this.supplier = supplier;
        }

        @Override
        public Raster computeTile(int tileIndexX, int tileIndexY) {
            TileInfo tileInfo = supplier.getTile(tileIndexX, tileIndexY);
            BufferedImage bi = tileInfo.getTile();

            // The raster reuses the tile image's sample model and the buffer of the copy that
            // getData returns, with its origin at the supplied offset. That offset should equal
            // the tile's grid position, for example tileIndexX * tileSizeX, so that the tile lands
            // in its cell.
            return RasterFactory.createRaster(bi.getSampleModel(), bi.getData().getDataBuffer(), new Point(tileInfo.getImageOffsetX(), tileInfo.getImageOffsetY()));
        }
    }

}
