package com.dalnono.elnero.util.yfiles;

import com.dalnono.elnero.util.jai.ProgressCallback;
import com.dalnono.elnero.util.jai.TileInfo;
import com.dalnono.elnero.util.jai.TileSupplier;
import com.dalnono.elnero.util.jai.TilingAdapter;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import dalrarel.A.J.SA;

/**
 * Writes the graph's current view as one large image, tile by tile, so the whole image never has
 * to be in memory. The view is painted in square blocks of blockSize pixels, which are cut into
 * the tileSize tiles the image writer asks for.
 */
public class TiledImageOutputHandlerJai {
    private final IOHandlerJai _handler;
    private final int _blockSize;
    private final int _tileSize;

    /**
     * tileSize must be positive; zero divides by zero below. Example: blockSize 1000 with tileSize
     * 256 gives blocks of 768. blockSize 100 gives one tile, so blocks of 256.
     */
    public TiledImageOutputHandlerJai(IOHandlerJai handler, int blockSize, int tileSize) {
        _handler = handler;
        _tileSize = tileSize;
        // A block holds whole tiles, at least one.
        _blockSize = Math.max(1, blockSize / tileSize) * tileSize;
    }

    public void write(SA graph, File outFile, String formatName, ProgressCallback cb) throws IOException {
        // The size is read once here, so the image covers the component's current width and
        // height. A component of size 0 gives no tiles.
        Component component = graph.ñ().getComponent();
        int width = component.getWidth();
        int height = component.getHeight();
        BlockTileSupplier supplier = new BlockTileSupplier(component, width, height, cb);
        // The sample image has the handler's pixel type, the same as every tile the supplier
        // returns.
        new TilingAdapter(_tileSize, _tileSize, width, height, supplier).write(outFile, _handler.createImage(_tileSize, _tileSize), formatName);
    }

    /**
     * Only the most recent block is kept. A tile from another block makes it paint that block
     * again, so how often the component is painted depends on the order in which tiles are
     * requested.
     */
    private class BlockTileSupplier extends TileSupplier {
        private final Component _component;
        private final int _tileCount;
        private final ProgressCallback _cb;
        private BufferedImage _block;
        private int _blockX = -1;
        private int _blockY = -1;
        private int _tilesDone = 0;

        BlockTileSupplier(Component component, int width, int height, ProgressCallback cb) {
            _component = component;
            // Rounds up so partial tiles at the right and bottom edges are counted. Example: 1000
            // x 600 with tileSize 256 gives 4 x 3 = 12 tiles.
            _tileCount = ((width + _tileSize - 1) / _tileSize) * ((height + _tileSize - 1) / _tileSize);
            _cb = cb;
        }

        /**
         * Synchronized because the cached block and the tile counter are shared between calls.
         */
        @Override
        public synchronized TileInfo getTile(int tileIndexX, int tileIndexY) {
            int x = tileIndexX * _tileSize;
            int y = tileIndexY * _tileSize;
            // Rounds down to the block that holds the tile. Example, with blocks of 768 and
            // tileSize 256: tile x index 4 gives x = 1024 and block 768. The block is drawn at
            // -256, so the tile shows block pixels 256 to 511.
            int blockX = x / _blockSize * _blockSize;
            int blockY = y / _blockSize * _blockSize;
            if (_block == null || blockX != _blockX || blockY != _blockY) {
                _block = paintBlock(blockX, blockY);
                _blockX = blockX;
                _blockY = blockY;
            }
            BufferedImage tile = _handler.createImage(_tileSize, _tileSize);
            Graphics2D g = tile.createGraphics();
            g.drawImage(_block, blockX - x, blockY - y, null);
            g.dispose();

            _tilesDone++;
            if (_cb != null && _tileCount > 0) {
                // Long arithmetic keeps 100 * tilesDone from overflowing. The result is capped at
                // 99, so 100 is never reported from here. Example: 5 of 12 tiles gives 41.
                int percentage = (int) Math.min(99, 100L * _tilesDone / _tileCount);
                _cb.progress(ProgressCallback.EXPORT_IMAGE, "Writing image tiles", percentage);
            }
            return new TileInfo(tile, _tileSize, _tileSize, x, y);
        }

        private BufferedImage paintBlock(int blockX, int blockY) {
            BufferedImage block = _handler.createImage(_blockSize, _blockSize);
            Graphics2D g = block.createGraphics();
            // Moves the block's corner to the origin, so component point (blockX, blockY) lands at
            // pixel (0, 0). The clip, in component coordinates, limits painting to this block.
            g.translate(-blockX, -blockY);
            g.setClip(blockX, blockY, _blockSize, _blockSize);
            _component.paint(g);
            g.dispose();
            return block;
        }
    }
}
