/*
 * Stand-in for javax.media.jai.TileCache of Java Advanced Imaging (JAI 1.1.3 is not served as a
 * jar): a memory-bounded store of computed tiles, keyed by image and tile index.
 */
package javax.media.jai;

import java.awt.image.Raster;
import java.awt.image.RenderedImage;

/**
 * JAI's TileCache declares many more methods than these.
 */
public interface TileCache {
    void add(RenderedImage owner, int tileX, int tileY, Raster tile);

    /** The cached tile, or null. */
    Raster getTile(RenderedImage owner, int tileX, int tileY);

    /** Drops every tile. */
    void flush();

    /** Fraction of the capacity that the cache shrinks to when it is full. */
    void setMemoryThreshold(float memoryThreshold);
}
