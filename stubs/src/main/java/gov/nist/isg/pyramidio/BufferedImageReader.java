/*
 * Stand-in for gov.nist.isg.pyramidio.BufferedImageReader of a later pyramidio than the served
 * 1.1.0, whose (File, int, boolean, ProgressCallback, boolean) constructor callers use; it shadows
 * the served class (no served class uses that one). Reads the image whole or region by region and
 * reports through the callback how much of the image has been read.
 */
package gov.nist.isg.pyramidio;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class BufferedImageReader implements PartialImageReader {
    private final File file;
    private final ProgressCallback callback;
    private final boolean keepAlpha;
    private final BufferedImage image;
    private final int width;
    private final int height;
    private long pixelsRead;

    /**
     * @param tileSize tile size of the pyramid being built; regions are read as the builder asks
     *        for them, so the reader needs no other use of it
     * @param readInSections true: decode only the requested region on each read, for images too
     *        large to hold in memory; false: decode the whole image once
     * @param callback receives "DZI_IMAGE" progress, may be null
     * @param keepAlpha false (what callers pass, building jpg tiles, which hold no alpha): regions
     *        come back as opaque RGB drawn on white; true: in the image's own type
     */
    public BufferedImageReader(File file, int tileSize, boolean readInSections, ProgressCallback callback, boolean keepAlpha) throws IOException {
        this.file = file;
        this.callback = callback;
        this.keepAlpha = keepAlpha;
        if (readInSections) {
            image = null;
            try (ImageInputStream in = ImageIO.createImageInputStream(file)) {
                ImageReader reader = readerFor(in);
                try {
                    width = reader.getWidth(0);
                    height = reader.getHeight(0);
                } finally {
                    reader.dispose();
                }
            }
        } else {
            image = ImageIO.read(file);
            if (image == null) {
                throw new IOException("No image reader for " + file);
            }
            width = image.getWidth();
            height = image.getHeight();
        }
    }

    private ImageReader readerFor(ImageInputStream in) throws IOException {
        Iterator<ImageReader> readers = in == null ? null : ImageIO.getImageReaders(in);
        if (readers == null || !readers.hasNext()) {
            throw new IOException("No image reader for " + file);
        }
        ImageReader reader = readers.next();
        reader.setInput(in, true, true);
        return reader;
    }

    @Override
    public BufferedImage read() throws IOException {
        return read(new Rectangle(0, 0, width, height));
    }

    @Override
    public BufferedImage read(Rectangle rectangle) throws IOException {
        BufferedImage result;
        if (image != null) {
            result = image.getSubimage(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
        } else {
            try (ImageInputStream in = ImageIO.createImageInputStream(file)) {
                ImageReader reader = readerFor(in);
                try {
                    ImageReadParam param = reader.getDefaultReadParam();
                    param.setSourceRegion(rectangle);
                    result = reader.read(0, param);
                } finally {
                    reader.dispose();
                }
            }
        }
        report((long) rectangle.width * rectangle.height);
        if (!keepAlpha && result.getColorModel().hasAlpha()) {
            BufferedImage rgb = new BufferedImage(result.getWidth(), result.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = rgb.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, rgb.getWidth(), rgb.getHeight());
            g.drawImage(result, 0, 0, null);
            g.dispose();
            result = rgb;
        }
        return result;
    }

    private void report(long pixels) {
        if (callback == null) {
            return;
        }
        int percentage;
        synchronized (this) {
            pixelsRead += pixels;
            percentage = (int) Math.min(100, pixelsRead * 100 / Math.max(1, (long) width * height));
        }
        callback.progress("DZI_IMAGE", "Reading image for tiles: " + percentage + "%", percentage);
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }
}
