package com.dalnono.elnero.util;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ColorModel;
import java.awt.image.ConvolveOp;
import java.awt.image.IndexColorModel;
import java.awt.image.Kernel;
import java.awt.image.PixelGrabber;
import java.awt.image.WritableRaster;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.openide.filesystems.FileObject;

import sun.awt.image.BufferedImageGraphicsConfig;

/**
 * Image utilities.
 *
 */
public class ImageUtils {
    
    /**
     * Scale modes for drawImageDouble. Any other value is handled like DO_NOT_SCALE.
     */
    public static final int DO_NOT_SCALE = 0;
    public static final int G2D_SCALE_IF_NEEDED = 1;
    public static final int NEW_IMAGE_SIZE_IF_NEEDED = 2;

    private ImageUtils() {}

    public static String base64Encode(Image image, String format) throws IOException {
        return base64Encode(image, format, true);
    }

    public static String base64Encode(Image image, String format, boolean includePadding) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            base64Encode(image, format, baos);
            String str = baos.toString();
            if (includePadding) {
                return str;
            } else {
                Pattern pattern = Pattern.compile("([^=]*)(=+)(.*)");
                Matcher matcher = pattern.matcher(str);
                if (matcher.find()) {
                    str = matcher.group(1) + matcher.group(3);
                }
                return str;
            }
        } finally {
            baos.close();
        }
    }

    public static void base64Encode(Image image, String format, OutputStream out) throws IOException {
        BufferedImage bi = createBufferedImage(image);
        Base64.OutputStream base64out = null;
        try {
            base64out = new Base64.OutputStream(out);
            ImageIO.write(bi, format, base64out);
        } finally {
            if(base64out != null)
                base64out.close();
        }
    }

    public static BufferedImage base64Decode(InputStream encoded) throws IOException {
        InputStream is = null;
        try {
            is = new Base64.InputStream(encoded);
            // ImageIO.read returns null, rather than throwing, when no installed reader recognises
            // the decoded bytes.
            return ImageIO.read(is);
        } finally {
            if (is != null) {
                is.close();
            }
        }
    }

    public static BufferedImage base64Decode(String encoded) throws IOException {
        // Base64 text is plain ASCII, so the platform default charset yields the same bytes.
        ByteArrayInputStream bais = new ByteArrayInputStream(encoded.getBytes());
        try {
            return base64Decode(bais);
        } finally {
            bais.close();
        }
    }
    
    /**
     * Return an ImageIcon for the given icon. If the icon is an ImageIcon, it
     * is used immediately. If it is some other Icon, the icon is drawn on to
     * a BufferedImage and that image is then used to generate the ImageIcon.
     *
     * @param icon The icon.
     * @return The ImageIcon.
     */
    public static ImageIcon toImageIcon(Icon icon) {
        ImageIcon img = null;
        if(icon == null){
            img = null;
        }else if(icon instanceof ImageIcon){
            img = (ImageIcon) icon;
        }else{
            Image image = toImage(icon);
            img = new ImageIcon(image);
        }
        return img;
    }
    
    /**
     * Return an Image for the given icon. If the icon is an ImageIcon, its
     * image is used immediately. Otherwise, the icon is painted to a
     * BufferedImage.
     *
     * @param icon The icon.
     * @return The image.
     */
    public static Image toImage(Icon icon){
        if(icon == null)
            return null;
        
        if(icon instanceof ImageIcon)
            return ((ImageIcon)icon).getImage();
        
        int iconWidth = icon.getIconWidth();
        int iconHeight = icon.getIconHeight();
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice dev = ge.getDefaultScreenDevice();
        GraphicsConfiguration config = dev.getDefaultConfiguration();
        // getDefaultScreenDevice throws HeadlessException when there is no screen, and an icon
        // reporting a zero width or height makes image creation throw. Unlike createBufferedImage,
        // there is no fallback here.
        BufferedImage iconImage = config.createCompatibleImage(iconWidth, iconHeight);
        Graphics2D g2d = iconImage.createGraphics();
        icon.paintIcon(null, g2d, 0, 0);
        g2d.dispose();

        return iconImage;
    }
    
    /**
     * Create a <code>BufferedImage</code> from an <code>Image</code>. If the
     * supplied <code>Image</code> is a <code>BufferedImage</code>, it is cast
     * and returned, otherwise a compatible optimized <code>BufferedImage</code>
     * is created and the supplied <code>Image</code> is drawn to it. If a
     * compatible optimized <code>BufferedImage</code> cannot be created, an
     * ordinary <code>BufferedImage</code> is returned.
     *
     * @param image the supplied <code>Image</code>
     *
     * @return An optimized <code>BufferedImage</code>.
     */
    public static BufferedImage createBufferedImage(Image image) {
        // The same instance is returned, not a copy, so drawing on the result changes the caller's
        // image.
        if (image instanceof BufferedImage) {
            return (BufferedImage) image;
        }

        // This code ensures that all the pixels in the image are loaded
        image = new ImageIcon(image).getImage();

        // Determine if the image has transparent pixels
        boolean hasAlpha = hasAlpha(image);

        // Create a buffered image with a format that's compatible with the screen
        BufferedImage bimage = null;
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        try {
            // Determine the type of transparency of the new buffered image
            int transparency = Transparency.OPAQUE;
            if (hasAlpha) {
                // BITMASK keeps pixels either fully opaque or fully transparent. The headless
                // fallback below uses ARGB instead.
                transparency = Transparency.BITMASK;
            }

            // Create the buffered image
            GraphicsDevice gs = ge.getDefaultScreenDevice();
            GraphicsConfiguration gc = gs.getDefaultConfiguration();
            bimage = gc.createCompatibleImage(
                    image.getWidth(null), image.getHeight(null), transparency);
        } catch (HeadlessException e) {
            // The system does not have a screen
            e.printStackTrace();
        }

        // Reached when the screen path threw HeadlessException.
        if (bimage == null) {
            // Create a buffered image using the default color model
            int type = BufferedImage.TYPE_INT_RGB;
            if (hasAlpha) {
                type = BufferedImage.TYPE_INT_ARGB;
            }
            bimage = new BufferedImage(image.getWidth(null), image.getHeight(null), type);
        }

        // Copy image to buffered image
        Graphics g = null;
        try {
            // Create the graphics context of the buffered image
            g = bimage.createGraphics();

            // Paint the image onto the buffered image
            g.drawImage(image, 0, 0, null);
        } finally {
            if (g != null) {
                // Free graphics resources
                g.dispose();
            }
        }

        return bimage;
    }
    
    /**
     * Determine if an image has transparent pixels.
     *
     */
    private static boolean hasAlpha(Image image) {
        // If buffered image, the color model is readily available
        if (image instanceof BufferedImage) {
            BufferedImage bimage = (BufferedImage) image;
            return bimage.getColorModel().hasAlpha();
        }

        // Use a pixel grabber to retrieve the image's color model;
        // grabbing a single pixel is usually sufficient
         PixelGrabber pg = new PixelGrabber(image, 0, 0, 1, 1, false);
        try {
            pg.grabPixels();
        } catch (InterruptedException e) {
        }

        // Get the image's color model
        return pg.getColorModel().hasAlpha();
    }

    /**
     * Returns a new ARGB image whose alpha is the source alpha multiplied by the given factor,
     * e.g. 0.5 halves opacity. derive rejects factors outside 0 to 1.
     */
    public static Image setAlpha(Image img, float alpha) {
        BufferedImage img2 = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = (Graphics2D) img2.getGraphics();
        g2.setComposite(AlphaComposite.SrcOver.derive(alpha));
        g2.drawImage(img, 0, 0, null);
        return img2;
    }

    public static BufferedImage loadThumb(Object path, int size) throws IOException {
        ImageInputStream imis = ImageIO.createImageInputStream(path);
        BufferedImage bsrc;
        try {
            bsrc = subsampleImage(imis, size);
        } finally {
            if (imis != null) {
                imis.close();
            }
        }
        // Subsampling only skips whole pixels and is chosen from the width when the width is too
        // large, so one side can still be oversized. For example, 400x2000 with size 300 gives
        // factor 2 and 200x1000, and this second pass then shrinks it to fit.
        if (bsrc != null && (bsrc.getWidth(null) > size || bsrc.getHeight(null) > size)) {
            bsrc = smartSize(bsrc, size);
        }

        return bsrc;
    }

    public static Image loadAndSize(File path, double w, double h) throws IOException {
        BufferedImage full = ImageIO.read(path);
        if (full == null)
            throw new IOException("Unsupported or unreadable image: " + path);
        return smartSize(full, w, h);
    }

    public static Image loadAndSize(File path, double size) throws IOException {
        BufferedImage full = ImageIO.read(path);
        if (full == null)
            throw new IOException("Unsupported or unreadable image: " + path);
        return smartSize(full, size);
    }

    private static BufferedImage resize(BufferedImage bsrc, double dw, double dh) {
        // The BufferedImage constructor does not accept TYPE_CUSTOM, so such sources are drawn
        // into ARGB.
        int type = bsrc.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_ARGB : bsrc.getType();

        // Sizes are truncated, so 99.9 becomes 99. A size below 1 makes the constructor throw.
        BufferedImage img = new BufferedImage((int) dw, (int) dh, type);
        Graphics2D g = img.createGraphics();

        // Src replaces the destination pixels outright, so source alpha is copied rather than
        // blended.
        g.setComposite(AlphaComposite.Src);
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        g.drawImage(bsrc, 0, 0, (int) dw, (int) dh, null);
        g.dispose();

        return img;
    }
    
    /**
     * Returns the same instance when both sides already fit within size. Otherwise it returns a
     * new, scaled image.
     */
    public static BufferedImage smartClip(BufferedImage bsrc, double size){
        BufferedImage bdst = bsrc;
        if(bsrc.getWidth() > size || bsrc.getHeight() > size){
            bdst = smartSize(bsrc, size);
        }
        return bdst;
    }
    
    public static BufferedImage smartClip(BufferedImage bsrc, double w, double h){
        BufferedImage bdst = bsrc;
        if(bsrc.getWidth() > w || bsrc.getHeight() > h){
            bdst = smartSize(bsrc, w, h);
        }
        return bdst;
    }

    /**
     * The longer side becomes size and the other keeps the aspect ratio, e.g. 800x400 at size 200
     * gives 200x100. Square images take the else branch.
     */
    public static BufferedImage smartSize(BufferedImage bsrc, double size) {
        int w = bsrc.getWidth();
        int h = bsrc.getHeight();
        double dw, dh;
        if (w > h) {
            dw = size;
            dh = h * (size / w);
        }
        else {
            dh = size;
            dw = w * (size / h);
        }
        return smartSize(bsrc, dw, dh);
    }

    /**
     * The image is drawn at four times the target, box-blurred, then reduced to the target, e.g. a
     * 100x50 target passes through 400x200. A single bilinear step from a much larger source would
     * skip pixels and alias.
     */
    public static BufferedImage smartSize(BufferedImage bsrc, double dw, double dh) {
        BufferedImage bdst = createCompatibleImage(bsrc);
        bdst = resize(bdst, dw * 4.0, dh * 4.0);
        bdst = blurImage(bdst);
        bdst = resize(bdst, dw, dh);
        return bdst;
    }

    public static BufferedImage blurImage(BufferedImage srcImage) {
        float[] blurKernel = new float[]{
                    1f / 9f, 1f / 9f, 1f / 9f,
                    1f / 9f, 1f / 9f, 1f / 9f,
                    1f / 9f, 1f / 9f, 1f / 9f,};
        Map hintsMap = new HashMap();
        hintsMap.put(RenderingHints.KEY_INTERPOLATION,
                RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        hintsMap.put(RenderingHints.KEY_RENDERING,
                RenderingHints.VALUE_RENDER_QUALITY);
        hintsMap.put(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        RenderingHints hints = new RenderingHints(hintsMap);
        // The kernel sums to 1, so overall brightness is kept. EDGE_NO_OP copies the one-pixel
        // border unblurred.
        BufferedImageOp blurOp = new ConvolveOp(new Kernel(3, 3, blurKernel), ConvolveOp.EDGE_NO_OP, hints);
        BufferedImage dst = createCompatibleDestImage(srcImage, null);
        return blurOp.filter(srcImage, dst);
    }

    /**
     * With a null cm, the output matches the source's model. Indexed sources get default RGB
     * instead, because averaged colours need not exist in the palette.
     */
    public static BufferedImage createCompatibleDestImage(BufferedImage bi, ColorModel cm) {

        int width = bi.getWidth();
        int height = bi.getHeight();
        WritableRaster raster = null;

        // If no ColorModel supplied, determine an optimum ColorModel
        if (cm == null) {

            // Get ColorModel of the source image
            cm = bi.getColorModel();

            // If the ColorModel is indexed
            if (cm instanceof IndexColorModel) {

                // Convert ColorModel of the destination buffered image to RGB
                cm = ColorModel.getRGBdefault();
            }
            // Otherwise, use the source image's ColorModel
            else {

                // Optimize the destination buffered image by creating a compatible
                // Raster from the source image's SampleModel
                raster =
                        bi.getData().createCompatibleWritableRaster(width, height);
            }
        }

        // Step 2 - Create the destination buffered image

        // If the raster is indetermined, optimize the destination buffered
        // image by creating a compatible Raster from the ColorModel
        if (raster == null) {
            raster = cm.createCompatibleWritableRaster(width, height);
        }

        // Create the destination buffered image from the ColorModel and Raster
        return new BufferedImage(cm, raster,
                cm.isAlphaPremultiplied(), null);
    }

    private static BufferedImage createCompatibleImage(BufferedImage srcImage) {
        // Relies on BufferedImageGraphicsConfig, an internal sun.awt class rather than public API.
        // Drawing into a TRANSLUCENT copy gives later steps an alpha-capable image whatever the
        // source type was.
        BufferedImage destImage = ((GraphicsConfiguration) BufferedImageGraphicsConfig.getConfig(srcImage)).createCompatibleImage(
                srcImage.getWidth(), srcImage.getHeight(), Transparency.TRANSLUCENT);
        Graphics2D g2d = destImage.createGraphics();
        g2d.drawRenderedImage(srcImage, null);
        g2d.dispose();
        return destImage;
    }

    
    /**
     * Returns the format name of the first reader that claims the data. Returns null when none
     * matches or an IOException occurs.
     */
    public static String getImageFormatName(Object input) {
        ImageInputStream imis = null;
        
        try {
            imis = ImageIO.createImageInputStream(input);
            Iterator i = ImageIO.getImageReaders(imis); 
            if (i.hasNext()) {
                ImageReader reader = (ImageReader)i.next();
                return reader.getFormatName();
            }
            return null;
        } catch (IOException ex) {
            return null;
        } finally {
            try {
                if (imis != null) {
                    imis.close();
                }
            } catch (IOException ex) {
                
            }
        }
    }
        
    /**
     * getRGB converts each pixel to default ARGB, so images of different types but identical
     * colours compare equal. Costs width times height reads.
     */
    public static boolean equals(BufferedImage bi1, BufferedImage bi2) {
        if (bi1 == bi2) {
            return true;
        }
        if (bi1 == null || bi2 == null) {
            return false;
        }
        if (bi1.getWidth() != bi2.getWidth()) {
            return false;
        }
        if (bi1.getHeight() != bi2.getHeight()) {
            return false;
        }
        for (int x = 0; x < bi1.getWidth(); x++) {
            for (int y = 0; y < bi1.getHeight(); y++) {
                if (bi1.getRGB(x, y) != bi2.getRGB(x, y)) {
                    return false;
                }
            }
        }
        return true;
    }

    public static void write(Image image, String format, FileObject destFile) throws IOException {
        OutputStream os = null;
        try{
            os = new BufferedOutputStream(destFile.getOutputStream());
            ImageIO.write(createBufferedImage(image), format, os);
        }finally{
            if(os != null)
                os.close();
        }
    }

    public static BufferedImage subsampleImage(ImageInputStream imis, int size) throws IOException {
        Iterator i = ImageIO.getImageReaders(imis); 
        if (!i.hasNext()) {
            throw new IOException("No reader available for supplied image stream.");
        }
        ImageReader reader = (ImageReader)i.next();
        ImageReadParam param = reader.getDefaultReadParam();
        reader.setInput(imis);
        // The target box is size by size, e.g. 1200x900 with size 300 gives factor 4, reading
        // every fourth pixel into 300x225. Only image index 0 is read.
        int subsampling = (int)scaleSubsamplingMaintainAspectRatio(new Dimension(reader.getWidth(0), reader.getHeight(0)),new Dimension(size, size));
        param.setSourceSubsampling(subsampling, subsampling, 0, 0);
        return reader.read(0, param);
    }
    
    /**
     * Width is tested first; when it exceeds, height is ignored. For example, 400x2000 into
     * 300x300 gives ceil(400/300) = 2. The factor is never below 1.
     */
    public static long scaleSubsamplingMaintainAspectRatio(final Dimension src, final Dimension dest) {
        final long factor;
        if (src.getWidth() > dest.getWidth()) {
            // resize width
            factor = (int) Math.ceil(src.getWidth() / dest.getWidth());
        } else if (src.getHeight() > dest.getHeight()) {
            // resize height
            factor = (int) Math.ceil(src.getHeight() / dest.getHeight());
        } else {
            factor = 1;
        }

        return factor;
    }
    
    /**
     * Get the dominant color in the image by checking the hues and returning the most popular one.
     * Transparent pixels are ignored, as well as light and dark gray pixels.
     * @param image The image.
     * @return The dominant color.
     */
    public static Color getDominantColor(BufferedImage image){
        return getDominantColor(image, true);
    }
    
    /**
     * Get the dominant color in the image by checking the hues and returning the most popular one.
     * Transparent pixels are ignored.
     * @param image The image.
     * @param ignoreDarkAndGray Whether dark and gray pixels should be ignored.
     * @return The dominant color.
     */
    public static Color getDominantColor(BufferedImage image, boolean ignoreDarkAndGray){
        // A null image, like an image with no qualifying pixels, yields opaque white.
        if (image == null) {
            return new Color(255, 255, 255, 255);
        }

        // 36 hue bins of 10 degrees each.
        final int bins = 360 / 10;
        int[] hueBins = new int[bins];
        int maxBinIdx = -1;
        float[] hueSum = new float[bins];
        float[] saturationSum = new float[bins];
        float[] brightnessSum = new float[bins];
        float[] hsv = new float[3];
        int height = image.getHeight();
        int width = image.getWidth();
        for (int y = 0; y < height; y++)
        {
            for (int x = 0; x < width; x++)
            {
                int pixel = image.getRGB(x, y);
                int alpha = (pixel >> 24) & 255;
                // Pixels with alpha below 128 count as transparent.
                if (alpha < 128) {
                    continue;
                }
                int red = (pixel >> 16) & 255;
                int green = (pixel >> 8) & 255;
                int blue = pixel & 255;
                Color.RGBtoHSB(red, green, blue, hsv);

                if(ignoreDarkAndGray){
                    // A saturation or brightness of 0.35 or less drops the pixel, which removes
                    // whites and greys as well as dark colours.
                    if (hsv[1] <= 0.35f || hsv[2] <= 0.35f) {
                        continue;
                    }
                }

                // hue is in [0, 1]; map it to degrees before binning
                int hueBinInd = Math.min((int)Math.floor(hsv[0] * 360.0f / 10.0f), bins - 1);
                // Sums are kept per bin so the result can be the average colour of the winning bin
                // rather than a bin centre.
                hueSum[hueBinInd] += hsv[0];
                saturationSum[hueBinInd] += hsv[1];
                brightnessSum[hueBinInd] += hsv[2];
                hueBins[hueBinInd]++;

                // Strictly greater, so on a tie the bin that reached the count first wins.
                if (maxBinIdx < 0 || hueBins[hueBinInd] > hueBins[maxBinIdx]) {
                    maxBinIdx = hueBinInd;
                }
            }
        }
        if (maxBinIdx < 0) {
            return new Color(255, 255, 255, 255);
        }

        // Averages within one bin, e.g. bin 0 holds hues from 0 up to 10 degrees, so hue averaging
        // never wraps around.
        hsv[0] = hueSum[maxBinIdx] / hueBins[maxBinIdx];
        hsv[1] = saturationSum[maxBinIdx] / hueBins[maxBinIdx];
        hsv[2] = brightnessSum[maxBinIdx] / hueBins[maxBinIdx];
        int rgbValue =  Color.HSBtoRGB( hsv[0], hsv[1], hsv[2]);
        return new Color(rgbValue);
    }

    /**
     * Fits the image into a square of side bounds while keeping the aspect ratio, e.g. 800x400
     * with bounds 100 gives 100x50.
     */
    public static Dimension calcScaledSize(Image image, double bounds) {
        int width = image.getWidth(null);
        int height = image.getHeight(null);
        
        Dimension dim = new Dimension();
        dim.setSize(bounds, bounds);
        
        double ratio = (double)width / (double)height;
        if (ratio > 1) {
            dim.setSize(bounds, bounds/ratio);
        } else if (ratio < 1) {
            dim.setSize(bounds*ratio, bounds);
        }
        
        return dim;
    }
    
    /**
     * The transform is restored at the end, so the caller's Graphics2D is left as it was.
     */
    public static void drawImageDouble(Graphics2D g2d, Image image, double x, double y, double w, double h, int scaleMode) {
        AffineTransform oldTr = g2d.getTransform();
        g2d.translate(x, y);
        switch(scaleMode){
            case G2D_SCALE_IF_NEEDED:
                if(mustScale(w, image.getWidth(null)) || mustScale(h, image.getHeight(null))){
                    // Scaling after the translate keeps the image's top-left corner at (x, y). For
                    // example, w 50 on a 100-pixel-wide image gives a factor of 0.5.
                    g2d.scale(w/image.getWidth(null), h/image.getHeight(null));
                }
                break;
            case NEW_IMAGE_SIZE_IF_NEEDED:
                if(mustScale(w, image.getWidth(null)) || mustScale(h, image.getHeight(null))){
                    // Builds a new resized image on every call in this mode.
                    image = resize(createBufferedImage(image), w, h);
                }
                break;
            case DO_NOT_SCALE:
            default:
                break;
        }
        g2d.drawImage(image, 0, 0, null);
        g2d.setTransform(oldTr);
    }
    
    /**
     * Differences of 0.1 pixel or less count as equal sizes.
     */
    private static boolean mustScale(double v1, double v2){
        return Math.abs(v1 - v2) > 0.1;
    }
}
