/*
 * Stand-in for javax.media.jai.ImageLayout of Java Advanced Imaging (JAI 1.1.3 is not served as a
 * jar): image bounds and tile size of a SourcelessOpImage.
 */
package javax.media.jai;

public class ImageLayout {
    final int minX;
    final int minY;
    final int width;
    final int height;
    int tileWidth;
    int tileHeight;

    public ImageLayout(int minX, int minY, int width, int height) {
        this.minX = minX;
        this.minY = minY;
        this.width = width;
        this.height = height;
        // JAI leaves the tile size unset here; this stub makes one tile cover the whole image.
        this.tileWidth = width;
        this.tileHeight = height;
    }

    public ImageLayout setTileWidth(int tileWidth) {
        this.tileWidth = tileWidth;
        return this;
    }

    public ImageLayout setTileHeight(int tileHeight) {
        this.tileHeight = tileHeight;
        return this;
    }
}
