/*
 * Stand-in for javax.media.jai.SourcelessOpImage of Java Advanced Imaging (JAI 1.1.3 is not served
 * as a jar): a tiled RenderedImage whose tiles come from computeTile, kept in the TileCache given
 * under JAI.KEY_TILE_CACHE, so image writers can pull it region by region.
 */
package javax.media.jai;

import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.ComponentSampleModel;
import java.awt.image.DirectColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.SinglePixelPackedSampleModel;
import java.awt.image.WritableRaster;
import java.util.Map;
import java.util.Vector;

public abstract class SourcelessOpImage implements RenderedImage {
    private final int minX;
    private final int minY;
    private final int width;
    private final int height;
    private final int tileWidth;
    private final int tileHeight;
    private final SampleModel sampleModel;
    private final ColorModel colorModel;
    private final TileCache cache;

    public SourcelessOpImage(ImageLayout layout, Map configuration, SampleModel sampleModel, int minX, int minY, int width, int height) {
        this.minX = minX;
        this.minY = minY;
        this.width = width;
        this.height = height;
        this.tileWidth = layout != null ? layout.tileWidth : width;
        this.tileHeight = layout != null ? layout.tileHeight : height;
        this.sampleModel = sampleModel.createCompatibleSampleModel(tileWidth, tileHeight);
        this.colorModel = colorModelFor(this.sampleModel);
        Object c = configuration != null ? configuration.get(JAI.KEY_TILE_CACHE) : null;
        this.cache = c instanceof TileCache ? (TileCache) c : null;
    }

    /** The tile at tile index (tileX, tileY), placed at its position in the image. */
    public abstract Raster computeTile(int tileX, int tileY);

    private static ColorModel colorModelFor(SampleModel sm) {
        int bands = sm.getNumBands();
        if (sm instanceof SinglePixelPackedSampleModel && (bands == 3 || bands == 4)) {
            int[] masks = ((SinglePixelPackedSampleModel) sm).getBitMasks();
            return new DirectColorModel(bands == 4 ? 32 : 24, masks[0], masks[1], masks[2], bands == 4 ? masks[3] : 0);
        }
        if (sm instanceof ComponentSampleModel && bands >= 1 && bands <= 4) {
            boolean alpha = bands == 2 || bands == 4;
            ColorSpace cs = ColorSpace.getInstance(bands < 3 ? ColorSpace.CS_GRAY : ColorSpace.CS_sRGB);
            return new ComponentColorModel(cs, alpha, false, alpha ? Transparency.TRANSLUCENT : Transparency.OPAQUE, sm.getDataType());
        }
        return null;
    }

    @Override
    public Raster getTile(int tileX, int tileY) {
        Raster tile = cache != null ? cache.getTile(this, tileX, tileY) : null;
        if (tile == null) {
            tile = computeTile(tileX, tileY);
            if (cache != null) {
                cache.add(this, tileX, tileY, tile);
            }
        }
        return tile;
    }

    @Override
    public Raster getData() {
        return getData(new Rectangle(minX, minY, width, height));
    }

    @Override
    public Raster getData(Rectangle rect) {
        WritableRaster raster = Raster.createWritableRaster(sampleModel.createCompatibleSampleModel(rect.width, rect.height), new Point(rect.x, rect.y));
        return copyData(raster);
    }

    @Override
    public WritableRaster copyData(WritableRaster raster) {
        if (raster == null) {
            raster = Raster.createWritableRaster(sampleModel.createCompatibleSampleModel(width, height), new Point(minX, minY));
        }
        Rectangle r = raster.getBounds().intersection(new Rectangle(minX, minY, width, height));
        if (!r.isEmpty()) {
            int tx0 = Math.floorDiv(r.x - minX, tileWidth), tx1 = Math.floorDiv(r.x + r.width - 1 - minX, tileWidth);
            int ty0 = Math.floorDiv(r.y - minY, tileHeight), ty1 = Math.floorDiv(r.y + r.height - 1 - minY, tileHeight);
            for (int ty = ty0; ty <= ty1; ty++) {
                for (int tx = tx0; tx <= tx1; tx++) {
                    raster.setRect(getTile(tx, ty));
                }
            }
        }
        return raster;
    }

    @Override
    public Vector<RenderedImage> getSources() {
        return null;
    }

    @Override
    public Object getProperty(String name) {
        return Image.UndefinedProperty;
    }

    @Override
    public String[] getPropertyNames() {
        return null;
    }

    @Override
    public ColorModel getColorModel() {
        return colorModel;
    }

    @Override
    public SampleModel getSampleModel() {
        return sampleModel;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getMinX() {
        return minX;
    }

    @Override
    public int getMinY() {
        return minY;
    }

    @Override
    public int getNumXTiles() {
        return (width + tileWidth - 1) / tileWidth;
    }

    @Override
    public int getNumYTiles() {
        return (height + tileHeight - 1) / tileHeight;
    }

    @Override
    public int getMinTileX() {
        return 0;
    }

    @Override
    public int getMinTileY() {
        return 0;
    }

    @Override
    public int getTileWidth() {
        return tileWidth;
    }

    @Override
    public int getTileHeight() {
        return tileHeight;
    }

    @Override
    public int getTileGridXOffset() {
        return minX;
    }

    @Override
    public int getTileGridYOffset() {
        return minY;
    }
}
