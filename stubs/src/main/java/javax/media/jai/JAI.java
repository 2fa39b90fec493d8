/*
 * Stand-in for javax.media.jai.JAI of Java Advanced Imaging (JAI 1.1.3 is not served as a jar):
 * the configuration keys callers use and a memory-bounded tile cache with diagnostics.
 */
package javax.media.jai;

import com.sun.media.jai.util.CacheDiagnostics;

import java.awt.RenderingHints;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class JAI {
    public static final RenderingHints.Key KEY_TILE_CACHE = new Key(1, TileCache.class);
    public static final RenderingHints.Key KEY_CACHED_TILE_RECYCLING_ENABLED = new Key(2, Boolean.class);
    /**
     * Accepts only RecyclingTileFactory values; in JAI this key takes any TileFactory and
     * KEY_TILE_RECYCLER takes any TileRecycler.
     */
    public static final RenderingHints.Key KEY_TILE_FACTORY = new Key(3, RecyclingTileFactory.class);
    public static final RenderingHints.Key KEY_TILE_RECYCLER = new Key(4, RecyclingTileFactory.class);

    private JAI() {
    }

    /** A cache that holds at most memoryCapacity bytes of tile data. */
    public static TileCache createTileCache(long memoryCapacity) {
        return new MemoryTileCache(memoryCapacity);
    }

    private static final class Key extends RenderingHints.Key {
        private final Class<?> valueClass;

        Key(int id, Class<?> valueClass) {
            super(id);
            this.valueClass = valueClass;
        }

        @Override
        public boolean isCompatibleValue(Object val) {
            return valueClass.isInstance(val);
        }
    }

    /** Least recently used tiles go first once the memory capacity is passed. */
    private static final class MemoryTileCache implements TileCache, CacheDiagnostics {
        private final long capacity;
        private float threshold = 0.75f;
        private long memoryUsed;
        private long hits;
        private long misses;
        private final LinkedHashMap<Object, Raster> tiles = new LinkedHashMap<>(16, 0.75f, true);

        MemoryTileCache(long capacity) {
            this.capacity = capacity;
        }

        private static Object key(RenderedImage owner, int tileX, int tileY) {
            return List.of(owner, tileX, tileY);
        }

        private static long size(Raster tile) {
            DataBuffer db = tile.getDataBuffer();
            return (long) db.getSize() * db.getNumBanks() * DataBuffer.getDataTypeSize(db.getDataType()) / 8;
        }

        @Override
        public synchronized void add(RenderedImage owner, int tileX, int tileY, Raster tile) {
            Raster old = tiles.put(key(owner, tileX, tileY), tile);
            if (old != null) {
                memoryUsed -= size(old);
            }
            memoryUsed += size(tile);
            if (memoryUsed > capacity) {
                long target = (long) (capacity * threshold);
                Iterator<Map.Entry<Object, Raster>> it = tiles.entrySet().iterator();
                while (memoryUsed > target && it.hasNext()) {
                    memoryUsed -= size(it.next().getValue());
                    it.remove();
                }
            }
        }

        @Override
        public synchronized Raster getTile(RenderedImage owner, int tileX, int tileY) {
            Raster tile = tiles.get(key(owner, tileX, tileY));
            if (tile != null) {
                hits++;
            } else {
                misses++;
            }
            return tile;
        }

        @Override
        public synchronized void flush() {
            tiles.clear();
            memoryUsed = 0;
        }

        @Override
        public synchronized void setMemoryThreshold(float memoryThreshold) {
            // Takes any value; JAI's TileCache throws IllegalArgumentException for a threshold
            // below 0 or above 1.
            threshold = memoryThreshold;
        }

        @Override
        public synchronized long getCacheHitCount() {
            return hits;
        }

        @Override
        public synchronized long getCacheMissCount() {
            return misses;
        }

        @Override
        public synchronized long getCacheMemoryUsed() {
            return memoryUsed;
        }

        @Override
        public synchronized long getCacheTileCount() {
            return tiles.size();
        }
    }
}
