/*
 * Stand-in for com.sun.media.jai.util.CacheDiagnostics of Java Advanced Imaging (JAI 1.1.3 is not
 * served as a jar): the counters a tile cache reports.
 */
package com.sun.media.jai.util;

public interface CacheDiagnostics {
    long getCacheHitCount();

    long getCacheMissCount();

    long getCacheMemoryUsed();

    long getCacheTileCount();
}
