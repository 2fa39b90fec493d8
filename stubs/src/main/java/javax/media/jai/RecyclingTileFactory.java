/*
 * Stand-in for javax.media.jai.RecyclingTileFactory of Java Advanced Imaging (JAI 1.1.3 is not
 * served as a jar). Callers only put it into an image's configuration as tile factory and
 * recycler; the SourcelessOpImage stand-in takes its rasters from computeTile, so it asks this
 * factory for none.
 */
package javax.media.jai;

/**
 * Implements nothing, unlike JAI's class, which is both a TileFactory and a TileRecycler.
 */
public class RecyclingTileFactory {
}
