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
import java.awt.Rectangle;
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
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.UIManager;

import org.apache.commons.lang3.StringUtils;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.util.ImageUtilities;
import org.openide.util.Utilities;

import sun.awt.image.BufferedImageGraphicsConfig;

public class ImageUtils {

    private static final String TWELVEMONKEYS_BMPIMAGEREADER = "com.twelvemonkeys.imageio.plugins.bmp.bmpimagereader";
    private static final Map<IconSize, Optional<Image>> BROKEN_IMAGE_SIZES = new EnumMap<>(IconSize.class);
    public static final int DO_NOT_SCALE = 0;
    public static final int G2D_SCALE_IF_NEEDED = 1;
    public static final int NEW_IMAGE_SIZE_IF_NEEDED = 2;
    public static final int MAX_FILES_BASE64_PAYLOAD_SIZE = 10 * 1024 * 1024;
    public static final int MAX_FILE_DROP_BASE64_CONVERSION_SIZE = 1 * 1024 * 1024;
    public static final int MAX_IMAGE_DISPLAY_BASE64_SIZE = 1 * 1024 * 1024;
    public static final int MIN_BASE64_LENGTH = 100;
    public static final int CHECK_START_BASE64_LENGTH = 20;
    private static final String BASE64_DATA_ID = ";base64,";

    private ImageUtils() {
    }

    /**
     * Size 16 keeps the plain name; other sizes go before the extension, e.g. "icon.png" with 32
     * gives "icon32.png".
     */
    public static String getImageFile(String file, int size) {
        if (size == 16) {
            return file;
        }
        if (file == null) {
            return null;
        }
        int dot = file.lastIndexOf('.');
        if (dot < 0) {
            return file + size;
        }
        return file.substring(0, dot) + size + file.substring(dot);
    }

    /**
     * Converts the image to a base64 representation.
     *
     * @param image  The image to encode
     * @param format The format of the image ("jpg", "png", etc.).
     * @return The base64 string.
     * @throws IOException If it fails.
     */
    public static String base64Encode(Image image, String format) throws IOException {
        return base64Encode(image,format,true);
    }

    /**
     * Converts the image to a base64 representation.
     *
     * @param image  The image to encode
     * @param format The format of the image ("jpg", "png", etc.).
     * @param doPadding If the base64 string should be padded
     * @return The base64 string.
     * @throws IOException If it fails.
     */
    public static String base64Encode(Image image, String format, boolean doPadding) throws IOException {
        try (ByteArrayOutputStream os = new ByteArrayOutputStream()) {
            base64Encode(image, format, os);
            String base64String = os.toString();
            if (doPadding) {
                return base64String;
            } else{
                String newBase64String = base64String;
                // Removes the first run of '=' padding and keeps whatever follows it. If the
                // encoder inserts line breaks, they stay in the output.
                Pattern pattern = Pattern.compile("([^=]*)(=+)(.*)");
                Matcher matcher = pattern.matcher(newBase64String);

                if (matcher.find()){
                    newBase64String = matcher.group(1)+matcher.group(3);
                }
                return newBase64String;
            }
        }
    }

    /**
     * Converts the image to a base64 representation given in the output stream.
     *
     * @param image  The image to encode
     * @param format The format of the image ("jpg", "png", etc.).
     * @param stream The stream where to write the encoding.
     * @throws IOException If it fails.
     */
    public static void base64Encode(Image image, String format, OutputStream stream) throws IOException {
        try (Base64.OutputStream os = new Base64.OutputStream(stream)) {
            BufferedImage buffered = createBufferedImage(image);
            ImageIO.write(buffered, format, os);
        }
    }

    /**
     * Decodes a BufferedImage from a base64 stream.
     *
     * @param stream The input stream.
     * @return The BufferedImage.
     * @throws IOException If it fails.
     */
    public static BufferedImage base64Decode(InputStream stream) throws IOException {
        try (Base64.InputStream is = new Base64.InputStream(stream)) {
            return ImageIO.read(is);
        }
    }

    /**
     * Decodes a BufferedImage from a base64 string.
     *
     * @param data The base64 data.
     * @return The BufferedImage.
     * @throws IOException If it fails.
     */
    public static BufferedImage base64Decode(String data) throws IOException {

        /** Pad the data to a multiple of four characters */
        if (data != null && data.length() > 0 && (data.length() % 4) != 0){

            // Pads to the next multiple of four. For example, a 10-character input gets 2 '='
            // appended, giving 12.
            int paddCount = 4 - (data.length() % 4);
            data = data + StringUtils.repeat("=", paddCount);
        }

        // A null input skips the padding block and then fails here, because getBytes is called on
        // it.
        try (ByteArrayInputStream stream = new ByteArrayInputStream(data.getBytes())) {
            return base64Decode(stream);
        }
    }

    /**
     * Find out whether the provided Base64 encoding of an Image is in fact an SVG file
     * @param imageBase64
     * @return true if the Base64 encoded Image is SVG
     * @throws IOException 
     */
    public static boolean isSVGImage(String imageBase64) throws IOException{
        return ImageType.SVG.equals(getType(imageBase64));
    }
    
    /**
     * Retrieves the format of the decoded image
     * @param imageBase64 The base64 data.
     * @return the ImageType of the decoded image
     */
    public static ImageType getType(String imageBase64){

        // Inputs shorter than MIN_BASE64_LENGTH (100) characters after trimming are never
        // classified, so short but valid images report UNKNOWN.
        if (imageBase64 == null || imageBase64.trim().length() < MIN_BASE64_LENGTH){
            return ImageType.UNKNOWN;
        } else{
            try{
                imageBase64 = removeBase64Prefix(imageBase64).trim();
                // Only the first 20 characters are decoded. 20 is a multiple of four, so they
                // decode to exactly 15 bytes, which is enough for the header checks below.
                String start = imageBase64.substring(0,CHECK_START_BASE64_LENGTH);
                String imgString = new String(java.util.Base64.getDecoder().decode(start));
                // Strips '<' so that an "<svg" header matches startsWith("SVG"). Any XML prolog
                // ahead of it is not skipped, so such files fall through.
                String decoded = imgString.trim().toUpperCase().replace("<", "");

                // The order matters: decoded-text checks run before the raw base64 substring
                // checks. The "/9j", "Qk" and "AAABAA" tests look at the encoded characters, not
                // the decoded bytes.
                if(decoded.startsWith("SVG")){
                    return ImageType.SVG;
                } else if(decoded.startsWith("GIF")){
                    return ImageType.GIF;
                } else if(decoded.contains("WEBP")){
                    return ImageType.WEBP;
                } else if(decoded.contains("PNG")){
                    return ImageType.PNG;
                } else if(start.contains("/9j")) {
                    return ImageType.JPEG;
                } else if(start.startsWith("Qk") && start.contains("AAAA")){
                    return ImageType.BMP;
                } else if(start.startsWith("AAABAA")){
                    return ImageType.ICO;
                }

                return ImageType.UNKNOWN;


            } catch (Exception e){
                return ImageType.UNKNOWN;
            }
        }
        
    }

    /**
     * Generates a display String of the completed BASE64 Image
     * in the form of B64 (TYPE): ["StartString"] … ["EndString"]
     * @param imageBase64
     * @return the display string of the image
     */
    public static String getBase64ImageDisplayString(String imageBase64){

        // Assumes at least 8 characters. Shorter or null input throws from substring or from
        // getType's caller path.
        return new StringBuilder().append("B64 ").append(getType(imageBase64).toString()).append(": ").
                append(imageBase64.substring(0,8)).append(" ").
                append("…").append(" ").
                append(imageBase64.substring(imageBase64.length()-8)).toString();
    }

    /**
     * Checks if the provided String is a valid image string (which may be to large to actually render)
     * @param imageBase64
     * @return if the String represents a potential base64 image
     */
    public static boolean isPossibleBase64Image(String imageBase64){

        boolean possibleBase64Image = false;
        if (ImageType.UNKNOWN.equals(getType(imageBase64))){
            possibleBase64Image = false;
        } else {
            possibleBase64Image = true;
        }
        return possibleBase64Image;
    }

    /**
     * Returns an Image based on a B64 Image String
     * @param imageBase64
     * @return the corresponding BufferedImage
     */
    public static Image getImage(String imageBase64) throws Exception{

        // Any decode or read failure propagates. ImageIO.read may also return null for an
        // unsupported format without throwing.
        imageBase64 = removeBase64Prefix(imageBase64).trim();
        byte[] imageBytes = java.util.Base64.getDecoder().decode(imageBase64);
        return ImageIO.read(new ByteArrayInputStream(imageBytes));
    }
    /**
     * True when decoding and ImageIO.read complete without an exception. A null result from
     * ImageIO.read does not count as displayable.
     */
    public static boolean canDisplayBase64Image(String imageBase64){
        boolean canDisplayBase64Image = false;
        try{
            canDisplayBase64Image = getImage(imageBase64) != null;
        } catch (Exception e){
            //pass
        }
        return canDisplayBase64Image;
    }

    public static boolean canDisplayBase64Image(File file){
        // Decides from the file name's type only. The file content is not read.
        return file != null && "Image".equals(FileUtilities.getFileType(file.getName()));
    }
    public static boolean canDisplayBase64Image(byte[] decodedBase64ImageBytes){
        boolean canDisplayBase64Image = false;
        try{
            canDisplayBase64Image = ImageIO.read(new ByteArrayInputStream(decodedBase64ImageBytes)) != null;
        } catch (Exception e){
            //pass
        }
        return canDisplayBase64Image;
    }

    /**
     * Returns the input unchanged, including null, when there is no ";base64," marker.
     */
    public static String removeBase64Prefix(final String imageBase64){
        String b64ImageString = imageBase64;
        if (imageBase64 != null) {
            // see if we have a Base-64 encoded image with a prefix
            int index = imageBase64.indexOf(BASE64_DATA_ID);
            if (index > -1) {
                // remove everything up to and including ";base64,"
                b64ImageString = imageBase64.substring(index + BASE64_DATA_ID.length());
            }
        }
        return b64ImageString;
    }

    /**
     * Returns -1 for null or blank input. With faster set, the data-URI prefix and surrounding
     * whitespace are counted too, which overestimates.
     */
    public static int getSizeInBytesEstimate(String imageBase64, boolean faster){
        int sizeInBytesEstimate = -1;
        if(!StringUtils.isBlank(imageBase64)){
            final String base64ImageStr = faster ? imageBase64 : removeBase64Prefix(imageBase64).trim();
            // Each 4 base64 characters encode 3 bytes. For example, 400 characters give 300 bytes.
            // Padding is not subtracted.
            sizeInBytesEstimate = (int) ((((double) base64ImageStr.length()*3)/4));
        }
        return sizeInBytesEstimate;
    }

    /**
     * Checks if an image FileObject is actually an SVG
     * @param fo the FileObject to check
     * @return if the file object represents an SVG
     */
    public static boolean isSVGFile(FileObject fo){

        boolean svg = false;
        if (fo != null){
            // toFile returns null for FileObjects not backed by a local file, so the name is
            // checked instead.
            File file = FileUtil.toFile(fo);
            if (file == null){
                svg = isSVGFile(fo.getNameExt());
            } else{
                svg = isSVGFile(file);
            }
        }
        return svg;
    }
    public static boolean isSVGFile(File file){
        return isSVGFile(file.getName());
    }

    public static boolean isSVGFile(String fileName){
        // Matches any name ending in "svg", case-insensitively, not only the ".svg" extension.
        return fileName.toUpperCase().endsWith("SVG");
    }

    /**
     * Converts a BufferedImage to a byte array.
     *
     * @param image  The image to convert.
     * @param ending The ending of the image. jpg, ...
     * @return The byte array or <CODE>null</CODE> if failed.
     */
    public static byte[] imageToBytes(Image image, String ending) {
        try {
            try (ByteArrayOutputStream baos = new ByteArrayOutputStream(2048)) {
                BufferedImage buffered = createBufferedImage(image);
                ImageIO.write(buffered, ending, baos);
                return baos.toByteArray();
            }
        } catch (IOException ioe) {
            // Failures are logged and reported as null, so callers must null-check.
            ioe.printStackTrace();
            return null;
        }
    }

    /**
     * Converts a byte array to an image.
     *
     * @param bytes The byte array.
     * @return The image or <CODE>null</CODE> if failed.
     */
    public static BufferedImage bytesToImage(byte[] bytes) {
        try {
            try (ByteArrayInputStream bais = new ByteArrayInputStream(bytes)) {
                return ImageIO.read(bais);
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
            return null;
        }
    }

    /**
     * Get the system image icon for the file.
     *
     * @param file      The file.
     * @param largeIcon Currently ignored.
     * @return The system icon.
     */
    public static ImageIcon getSystemImageIcon(File file, boolean largeIcon) {
        // largeIcon is not used. The icon comes from the platform file chooser.
        JFileChooser chooser = new JFileChooser();
        Icon icon = chooser.getIcon(file);
        return toImageIcon(icon);
    }

    public static ImageIcon toImageIcon(Icon icon) {
        if (icon == null) {
            return null;
        }

        if (icon instanceof ImageIcon) {
            return (ImageIcon) icon;
        }

        return new ImageIcon(toImage(icon));
    }

    public static Image toImage(Icon icon) {
        if (icon == null) {
            return null;
        }

        if (icon instanceof ImageIcon) {
            return ((ImageIcon) icon).getImage();
        }

        int w = icon.getIconWidth();
        int h = icon.getIconHeight();
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice gd = ge.getDefaultScreenDevice();
        GraphicsConfiguration gc = gd.getDefaultConfiguration();
        // Painting onto a compatible image of the icon's own size. This needs a screen and throws
        // HeadlessException when none is available.
        BufferedImage image = gc.createCompatibleImage(w, h);
        Graphics2D g = image.createGraphics();
        // A null component is passed, so icons that read colours or fonts from their component
        // must tolerate that.
        icon.paintIcon(null, g, 0, 0);
        g.dispose();
        return image;
    }

    public static ImageIcon toIcon(Image image) {
        return image == null ? null
                : new ImageIcon(image);
    }

    public static BufferedImage createBufferedImage(Image image) {
        if (image instanceof BufferedImage) {
            return (BufferedImage) image;
        }
        // Wrapping in ImageIcon waits for the image to finish loading, so the width and height
        // below are known rather than -1.
        image = new ImageIcon(image).getImage();
        boolean hasAlpha = hasAlpha(image);

        BufferedImage bimage = null;
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        try {
            // Determine the type of transparency of the new buffered image
            int transparency = Transparency.OPAQUE;
            if (hasAlpha) {
                // Alpha sources get BITMASK transparency, so partially transparent pixels become
                // either fully opaque or fully clear in the screen-compatible image.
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

        // The fallback path is used when there is no screen. Here alpha is kept as full ARGB.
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
            // Release graphics resources
            if (g != null) {
                g.dispose();
            }
        }

        return bimage;
    }

    private static boolean hasAlpha(Image image) {
        // If buffered image, the color model is readily available
        if (image instanceof BufferedImage) {
            return ((BufferedImage) image).getColorModel().hasAlpha();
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

    public static Image setAlpha(Image image, float alpha) {
        // The result is always ARGB, regardless of the source type. The Graphics is not disposed.
        BufferedImage tmpImg = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = (Graphics2D) tmpImg.getGraphics();

        //Derive new blend of SrcOver composite with desired properties
        g2d.setComposite(AlphaComposite.SrcOver.derive(alpha));
        g2d.drawImage(image, 0, 0, null);
        return tmpImg;

    }

    /**
     * Loads an image thumb from a source with the specified size.
     *
     * @param source The source to load, e.g. a file.
     * @param size   The desired size to load.
     * @return The loaded image.
     */
    public static BufferedImage loadThumb(Object source, int size) throws IOException {
        // The stream is created before the SVG branch so that subsampleImage can read from it
        // afterwards.
        try (ImageInputStream is = ImageIO.createImageInputStream(source)) {
            BufferedImage img = null;
            //Workaround for SVG-files
            if (source instanceof File && isSVGFile((File)source)) {
                // For SVG files on a Mac, the fully read image is scaled directly and the stream read
                // is skipped.
                img = ImageIO.read((File)source); 
                //svg is a vector graphic, so quality cannot suffer
                if(Utilities.isMac())
                    return smartSizeFast(img, size); // use the faster version
            }
            //Workaround end
            img = subsampleImage(is, size, img);
            // Subsampling only uses integer steps, so the result can still exceed size and is then
            // fitted exactly.
            if (img != null
                    && (img.getWidth(null) > size
                    || img.getHeight(null) > size)) { // if size was bigger.
                img = smartSize(img, size);
            }

            return img;
        }
    }

    /**
     * Loads an image thumb from base64 data with the specified size.
     *
     * @param base64 The base64 image data.
     * @param size   The desired size to load.
     * @return The loaded image.
     */
    public static BufferedImage loadThumb(final String base64, final int size) throws IOException, Exception {
        // The decoder rejects whitespace or line breaks inside the data, throwing
        // IllegalArgumentException.
        byte[] imageBytes = java.util.Base64.getDecoder().decode(removeBase64Prefix(base64).trim());
        ImageInputStream is = ImageIO.createImageInputStream(new ByteArrayInputStream(imageBytes));
        BufferedImage img = subsampleImage(is, size, null);
        if (img != null
                && (img.getWidth(null) > size
                || img.getHeight(null) > size)) { // if size was bigger.
            img = smartSize(img, size);
        }
        return img;
    }

    public static Image loadAndSize(File file, double width, double height) throws IOException {
        BufferedImage image = ImageIO.read(file);
        if (image == null)
            throw new IOException("Unsupported or unreadable image: " + file);
        return smartSize(image, width, height);
    }

    public static Image loadAndSize(File file, double size) throws IOException {
        BufferedImage image = ImageIO.read(file);
        if (image == null)
            throw new IOException("Unsupported or unreadable image: " + file);
        return smartSize(image, size);
    }

    /**
     * Resizes a buffered image using the specified width and height.
     *
     * @param image  The image.
     * @param width  The width of the resized image.
     * @param height The height of the resized image.
     * @return The resized image.
     */
    private static BufferedImage resize(BufferedImage image, double width, double height) {
        return resize(image, 0, 0, width, height, true);
    }

    /**
     * Resizes a buffered image to specific x,y coordinate, width and height.
     *
     * @param image            The image.
     * @param originX X-coordinate of optional origin point.
     * @param originY Y-coordinate of optional origin point.
     * @param width            The width of the resized image.
     * @param height           The height of the resized image.
     * @param pretty           Makes pretty images.
     * @return The resized image.
     */
    private static BufferedImage resize(BufferedImage image, double originX, double originY, double width, double height, boolean pretty) {
        // TYPE_CUSTOM cannot be passed to the BufferedImage constructor, so ARGB is used instead.
        int type = image.getType() == BufferedImage.TYPE_CUSTOM
                ? BufferedImage.TYPE_INT_ARGB
                : image.getType();

        // The canvas is the drawn size plus the origin margin on both sides. This centres the
        // image when the origins are the padding offsets.
        BufferedImage resizedImage = new BufferedImage((int) (width + originX * 2), (int) (height + originY * 2), type);
        Graphics2D g = resizedImage.createGraphics();
        // Src replaces destination pixels, alpha included, instead of blending them.
        g.setComposite(AlphaComposite.Src);
        if (pretty) {
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                    RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.setRenderingHint(RenderingHints.KEY_RENDERING,
                    RenderingHints.VALUE_RENDER_QUALITY);
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
        }
        g.drawImage(image, (int) originX, (int) originY, (int) width, (int) height, null);
        g.dispose();

        return resizedImage;
    }

    /**
     * Returns an image that is resized to the desired width and height
     * parameter, losing aspect ratio if these do not match with the current
     * dimensions of the image. If both width and height are -1 the image
     * keeps its current dimensions.
     *
     * @param img    source Image that needs to be resized
     * @param width  Desired pixel width, make -1 if it needs to be calculated
     *               based on the height in order to keep aspect ratio.
     * @param height Desired pixel height, make -1 if it needs to be calculated
     *               based on the width in order to keep aspect ratio.
     * @return
     */
    public static Image resize(Image img, int width, int height) {
        // Both -1 keeps the original size. Only one -1 derives that side from the aspect ratio. A
        // non-BufferedImage input is first drawn into a BufferedImage.
        if (img != null) {
            int requestedWidth = width;
            int requestedHeight = height;
            if (requestedWidth == -1 && requestedHeight == -1) {
                requestedWidth = img.getWidth(null);
                requestedHeight = img.getHeight(null);
            } else if (requestedWidth == -1) {
                requestedWidth = calculateRelativeX(img.getWidth(null), img.getHeight(null), requestedHeight);
            } else if (requestedHeight == -1) {
                requestedHeight = calculateRelativeY(img.getWidth(null), img.getHeight(null), requestedWidth);
            }

            return smartSize(createBufferedImage(img), requestedWidth, requestedHeight);

        }
        return null;
    }

    private static int calculateRelativeY(float x, float y, float newX) {
        // For example, a 200x100 image at newX 50 gives round(100/200*50) = 25.
        return Math.round(y / x * newX);
    }

    private static int calculateRelativeX(float x, float y, float newY) {
        return Math.round(x / y * newY);
    }

    /**
     * Resize the image such that the largest dimensions do not exceed maxSize
     *
     * @param bi
     * @param maxSize
     * @return
     */
    public static BufferedImage smartClip(BufferedImage bi, double maxSize) {
        // Images within maxSize on both sides are returned as the same instance, not copied.
        if (bi.getWidth() > maxSize || bi.getHeight() > maxSize) {
            return smartSize(bi, maxSize);
        } else {
            return bi;
        }
    }
    
    /**
     * Resize the image such that width and height do not exceed maxWidth and maxHeight, respectively
     *
     * @param bi
     * @param maxWidth
     * @param maxHeight
     * @return
     */
    public static BufferedImage smartClip(BufferedImage bi, double maxWidth, double maxHeight) {
        if (bi.getWidth() > maxWidth || bi.getHeight() > maxHeight) {
            return smartSize(bi, maxWidth, maxHeight);
        } else {
            return bi;
        }
    }

    /**
     * Perform a faster and less pretty resize. May produce a blocky image.
     *
     * @param image Image to be resized
     * @param size  The width and height of the resized square image.
     * @return The resized image.
     */
    public static BufferedImage smartSizeFast(BufferedImage image, double size) {
        return smartSize(image, size, false);
    }

    /**
     * Resize an image so that the longer dimension equals size and the image
     * is centred on a square canvas of that size.
     *
     * @param image Image to be resized
     * @param size  The width and height of the resized square image.
     * @return The resized image.
     */
    public static BufferedImage smartSize(BufferedImage image, double size) {
        return smartSize(image, size, true);
    }

    private static BufferedImage smartSize(BufferedImage image, double size, boolean pretty) {

        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();

        double width, xOrigin, height, yOrigin;

        // The longer side becomes size and the shorter side is centred. For example, 200x100 at
        // size 50 is drawn 50x25 at y origin 12.5 on a 50x50 canvas.
        if (imageWidth > imageHeight) {
            width = size;
            xOrigin = 0;
            double ratio = size / imageWidth;
            height = imageHeight * ratio;
            // Origins are truncated to int when drawing, so odd margins shift by half a pixel.
            yOrigin = (size - height) / 2d;
        } else {
            height = size;
            yOrigin = 0;
            double ratio = size / imageHeight;
            width = imageWidth * ratio;
            xOrigin = (size - width) / 2d;
        }

        return smartSize(image, xOrigin, yOrigin, width, height, pretty);
    }
   

    /**
     * Resize the image so that it fits within fitWidth x fitHeight while
     * keeping its aspect ratio, unless the current dimensions
     * of the image are smaller than these. In this case the image is not resized
     * and placed in
     * the centre of a fitWidth x fitHeight size canvas
     *
     * @param image    Image to be resized
     * @param fitWidth The maximum width of the image
     * @param fitHeight The maximum height of the image
     * @param pretty Makes pretty images.
     * @return The resized image.
     */
    public static BufferedImage smartSize(BufferedImage image, double fitWidth, double fitHeight, boolean pretty) {

        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();

        boolean tooLarge = false;
        
        double ratio1 = 1;
        
        if (imageWidth > fitWidth) {
            tooLarge = true;
            // Each ratio stays 1 unless that side overflows. The smaller ratio below makes both
            // sides fit.
            ratio1 = fitWidth/imageWidth;
        }
        
        double ratio2 = 1;
        
        if(imageHeight > fitHeight) {
            tooLarge = true;
            ratio2 = fitHeight/imageHeight;
        }
        
        if(tooLarge) { //Resize to fit within fitHeight x fitWidth
            // For example, 400x100 into 100x100 gives ratios 0.25 and 1, and so min 0.25. The
            // drawn size is 100x25 at y 37.5.
            double ratio = Math.min(ratio1, ratio2);
            double height = imageHeight * ratio;
            height = Math.min(height, fitHeight); //can potentially have bit of rounding error
            double yOrigin = (fitHeight - height) / 2d;
            double width = imageWidth * ratio;
            width = Math.min(width, fitWidth); //can potentially have bit of rounding error
            double xOrigin = (fitWidth - width) / 2d;
            return smartSize(image, xOrigin, yOrigin, width, height, pretty);
        } else { //position in centre of fitWidth x fitHeight canvas
            // If nothing is too large, the image is not scaled up, only padded.
            return centreOnLargerSize(image, fitWidth, fitHeight, pretty);
        }
    }

    /**
     * Positions the current image in the centre of a canvas size x size pixels
     *
     * @param image Image to be resized
     * @param size  The width and height of the resized square image.
     * @return The resized image.
     */
    public static BufferedImage centreOnLargerSize(BufferedImage image, double size, boolean pretty) {
        return centreOnLargerSize(image,size,size,pretty);
    }
    
    /**
     * Positions the current image in the centre of a canvas width x height pixels
     *
     * @param image Image to be resized
     * @param width The width of the final image
     * @param height The height of the final image
     * @return The resized image.
     */
    public static BufferedImage centreOnLargerSize(BufferedImage image, double width, double height, boolean pretty) {
        BufferedImage resizedImage = image;
        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();
        // If either side is larger than the canvas, the original instance is returned unchanged.
        if ((int) width >= imageWidth && (int) height >= imageHeight) { // if the image is less than width/height, pad around
            image = createCompatibleImage(image);
            int type = image.getType() == BufferedImage.TYPE_CUSTOM
                    ? BufferedImage.TYPE_INT_ARGB
                    : image.getType();
            resizedImage = new BufferedImage((int)width, (int)height, type);
            Graphics2D g = resizedImage.createGraphics();
            g.setComposite(AlphaComposite.Src);
            if (pretty) {
                g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                        RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                g.setRenderingHint(RenderingHints.KEY_RENDERING,
                        RenderingHints.VALUE_RENDER_QUALITY);
                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON);
            }
            // Drawn at the original size, so the rendering hints have little effect here. The
            // offsets are truncated to int.
            g.drawImage(image, (int) (width - imageWidth) / 2, (int) (height - imageHeight) / 2, imageWidth, imageHeight, null);
            g.dispose();
        }
        return resizedImage;
    }

    /**
     * Resize an image to the given width and height without preserving aspect ratio.
     *
     * @param image  The image.
     * @param width  The width of the resized image.
     * @param height The height of the resized image.
     * @return The resized image.
     */
    public static BufferedImage smartSize(BufferedImage image, double width, double height) {
        return smartSize(image, 0, 0, width, height, true);
    }

    /**
     * Resize an image to the given width and height without preserving aspect
     * ratio, offset by the given origin inside the new image.
     *
     * @param image  The image.
     * @param originX The x-coordinate where the image is drawn in the new image.
     * @param originY The y-coordinate where the image is drawn in the new image.
     * @param width  The width that the original image is drawn at inside the new one.
     * @param height The height that the original image is drawn at inside the new one.
     * @param pretty Makes pretty images.
     * @return The resized image.
     */
    public static BufferedImage smartSize(BufferedImage image, double originX, double originY, double width, double height, boolean pretty) {

        // Converting to a translucent compatible image first gives the resize steps a known type
        // with alpha.
        image = createCompatibleImage(image);
        //for prettyness
        // - first make the image 4x bigger than required
        // - then blur the image
        // - then resize it to the final size
        if (pretty) {
            // The blur runs on a 4x copy so that its 3x3 smoothing covers less than one final
            // pixel. Downsampling to 1x then softens edges without visible blur.
            image = resize(image, width * 4, height * 4);
            image = blurImage(image);
        }
        //resize it to the final size
        image = resize(image, originX, originY, width, height, pretty);
        return image;
    }

    /**
     * Blurs an image using a ConvolveOp.
     *
     * @param image The image to blur.
     * @return The blurred image.
     */
    public static BufferedImage blurImage(BufferedImage image) {
        // A 3x3 box blur: each output pixel is the mean of its nine neighbours.
        float ninth = 1.0f / 9.0f;
        float[] blurKernel = {
            ninth, ninth, ninth, ninth, ninth, ninth, ninth, ninth, ninth
        };
        Map map = new HashMap();
        map.put(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        map.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        map.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        RenderingHints hints = new RenderingHints(map);
        // EDGE_NO_OP copies the outer one-pixel border unblurred.
        BufferedImageOp op = new ConvolveOp(new Kernel(3, 3, blurKernel), ConvolveOp.EDGE_NO_OP, hints);

        BufferedImage destImage = createCompatibleDestImage(image, null);
        return op.filter(image, destImage);
    }

    /**
     * Creates a compatible destination image with the same properties (color
     * model) as a source image. This method is useful when there is a need to
     * create new instances of source images.
     *
     * @param src src image
     * @param destCM color model for the new destination image or null if same
     * as src
     * @return the new image compatible to source
     */
    public static BufferedImage createCompatibleDestImage(BufferedImage src,
            ColorModel destCM) {
        int w = src.getWidth();
        int h = src.getHeight();
        WritableRaster wr = null;
        if (destCM == null) {
            destCM = src.getColorModel();
            // Indexed colour models get the default RGB model; otherwise
            // the raster type of the source image is reused
            if (destCM instanceof IndexColorModel) {
                destCM = ColorModel.getRGBdefault();
            } else {
                // The raster is taken from a copy of the source data and reused with the source
                // colour model, keeping their layouts matched.
                wr = src.getData().createCompatibleWritableRaster(w, h);
            }
        }

        if (wr == null) {
            wr = destCM.createCompatibleWritableRaster(w, h);
        }

        BufferedImage image
                = new BufferedImage(destCM, wr, destCM.isAlphaPremultiplied(), null);
        return image;
    }

    private static BufferedImage createCompatibleImage(BufferedImage image) {
        // The configuration is derived from the image itself, not the screen, so this also works
        // headless.
        GraphicsConfiguration gc = BufferedImageGraphicsConfig.getConfig(image);
        int w = image.getWidth();
        int h = image.getHeight();
        return createCompatibleImage(image, gc, w, h);
    }

    private static BufferedImage createCompatibleImage(BufferedImage image,
            GraphicsConfiguration gc, int width, int height) {
        BufferedImage result = gc.createCompatibleImage(width, height, Transparency.TRANSLUCENT);
        Graphics2D g2 = result.createGraphics();
        g2.drawRenderedImage(image, null);
        g2.dispose();
        return result;
    }

    /**
     * Returns a string with the image format, based on the available image
     * readers. If unknown, will return null.
     *
     * @param o The input image, can be a File, URL, etc. Cannot be null.
     * @return The String format name: jpg, png, etc.
     */
    public static String getImageFormatName(Object o) {
        ImageInputStream iis = null;
        try {
            iis = ImageIO.createImageInputStream(o);
            Iterator readers = ImageIO.getImageReaders(iis);
            // The BMP reader identified by TWELVEMONKEYS_BMPIMAGEREADER is passed over whenever
            // another reader follows it.
            ImageReader reader = skipTwelveMonkeysBMPImageReader(readers, false);
            return reader == null ? null : reader.getFormatName();
        } catch (IOException e) {
        } finally {
            if (iis != null) {
                try {
                    iis.close();
                } catch (IOException e) {
                }
            }
        }

        return null;
    }

    /**
     * Recursion skips one matching reader per call. If only matching readers remain, the result is
     * null, or an exception is thrown when throwException is set.
     */
    private static ImageReader skipTwelveMonkeysBMPImageReader(Iterator<ImageReader> readers, boolean throwException) throws IOException {
        if (!readers.hasNext()) {
            if (throwException) {
                throw new IOException("No reader available for supplied image stream.");
            }
            return null;
        }
        ImageReader reader = readers.next();
        String readerString = reader.toString().toLowerCase();
        if (readerString.contains(TWELVEMONKEYS_BMPIMAGEREADER)) {
            reader = skipTwelveMonkeysBMPImageReader(readers, throwException);
        }
        return reader;
    }

    public static boolean equals(BufferedImage b1, BufferedImage b2) {
        if (b1 == b2) {
            return true;
        }
        if (b1 == null || b2 == null) {
            return false;
        }
        if (b1.getWidth() != b2.getWidth()) {
            return false;
        }
        if (b1.getHeight() != b2.getHeight()) {
            return false;
        }
        // Compares every pixel via getRGB, so images of different types but equal ARGB values are
        // equal. The cost grows with the pixel count.
        for (int i = 0; i < b1.getWidth(); ++i) {
            for (int j = 0; j < b1.getHeight(); ++j) {
                if (b1.getRGB(i, j) != b2.getRGB(i, j)) {
                    return false;
                }
            }
        }
        return true;
    }

    public static void write(Image image, String format, FileObject fileObject) throws IOException {
        try (OutputStream os = new BufferedOutputStream(fileObject.getOutputStream())) {
            ImageIO.write(createBufferedImage(image), format, os);
        }
    }

    public static BufferedImage subsampleImage(ImageInputStream inputStream, int size, BufferedImage image) throws IOException {
        BufferedImage img;
        Iterator readers = ImageIO.getImageReaders(inputStream);
        // This throws when no reader is available, so a null reader never reaches
        // getDefaultReadParam.
        ImageReader reader = skipTwelveMonkeysBMPImageReader(readers, true);
        ImageReadParam imageReaderParams = reader.getDefaultReadParam();
        reader.setInput(inputStream);
        Dimension d1;
        if (image == null) {
            d1 = new Dimension(reader.getWidth(0), reader.getHeight(0));
        } else {
            // When an already decoded image is given, its own bounds size the subsampling instead
            // of the stream header.
            Rectangle bounds = BufferedImageGraphicsConfig.getConfig(image).getBounds();
            int w1 = bounds.width;
            int h1 = bounds.height;
            d1 = new Dimension(w1, h1);
        }
        Dimension d2 = new Dimension(size, size);
        // Subsampling keeps every nth pixel in both directions, preserving aspect ratio.
        int subsampling = (int) scaleSubsamplingMaintainAspectRatio(d1, d2);
        imageReaderParams.setSourceSubsampling(subsampling, subsampling, 0, 0);
        img = reader.read(0, imageReaderParams);

        return img;
    }

    public static long scaleSubsamplingMaintainAspectRatio(Dimension d1, Dimension d2) {
        int subsampling = 1;
        // Height is only considered when width already fits. For example, 100x1000 into 200 gives
        // 5, but 300x1000 gives only ceil(300/200) = 2, leaving a height of 500 for smartSize to
        // fix.
        if (d1.getWidth() > d2.getWidth()) {
            subsampling = (int) Math.ceil(d1.getWidth() / d2.getWidth());
        } else if (d1.getHeight() > d2.getHeight()) {
            subsampling = (int) Math.ceil(d1.getHeight() / d2.getHeight());
        }
        return subsampling;
    }

    /**
     * Returns the dominant color of the given source image
     *
     * @param source a BufferedImage to determine the dominant color
     * @return The dominant color of the source image, or white if the image is
     * null or has no valid pixels.
     */
    public static Color getDominantColor(BufferedImage source) {
        return getDominantColor(source, true);
    }

    /**
     * Returns the dominant color of the given source image
     *
     * @param source a BufferedImage to determine the dominant color
     * @param applyThreshold pixel colors with saturation or value values less than or equal to 0.35f will be ignored
     * @return The dominant color of the source image, or white if the image is
     * null or has no valid pixels.
     */
    public static Color getDominantColor(BufferedImage source, boolean applyThreshold) {
        if (source == null) {
            return new Color(255, 255, 255, 255);
        }
        int c;
        // Hue from RGBtoHSB is in 0..1, so it is scaled to degrees before dividing by 10 into
        // the thirty-six bins.
        int[] colorBins = new int[36]; //10 * 36 = 360 -> 36 bins for the hue
        int maxBin = -1;
        float[] sumHue = new float[36];
        float[] sumSat = new float[36];
        float[] sumVal = new float[36];

        float[] hsv = new float[3];
        int height = source.getHeight();
        int width = source.getWidth();

        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                c = source.getRGB(col, row);
                // Pixels with alpha below 128 are skipped entirely.
                if (((c >> 24) & 0xff) < 128) {
                    // too transparent
                } else {
                    Color.RGBtoHSB((c >> 16) & 0xff, (c >> 8) & 0xff, c & 0xff, hsv);
                    if (applyThreshold && (hsv[1] <= 0.35f || hsv[2] <= 0.35f)) {
                        // ignore low saturation and brightness
                    } else {
                        int bin = (int) Math.floor(hsv[0] * 360.0f / 10.0f);
                        sumHue[bin] += hsv[0];
                        sumSat[bin] += hsv[1];
                        sumVal[bin] += hsv[2];
                        ++colorBins[bin];
                        // Ties keep the bin that first reached the count.
                        if (maxBin < 0 || colorBins[bin] > colorBins[maxBin]) {
                            maxBin = bin;
                        }
                    }
                }
            }
        }

        // White is returned when every pixel was skipped, for example in a fully transparent
        // image.
        if (maxBin < 0) {
            return new Color(255, 255, 255, 255);
        }

        // The colour is the average hue, saturation and value of the winning bin's pixels, not of
        // the whole image.
        hsv[0] = sumHue[maxBin] / colorBins[maxBin];
        hsv[1] = sumSat[maxBin] / colorBins[maxBin];
        hsv[2] = sumVal[maxBin] / colorBins[maxBin];

        return new Color(Color.HSBtoRGB(hsv[0], hsv[1], hsv[2]));
    }

    public static Dimension calcScaledSize(Image image, double scaleTo) {
        int imgWidth = image.getWidth(null);
        int imgHeight = image.getHeight(null);
        Dimension d = new Dimension();
        d.setSize(scaleTo, scaleTo);
        // The longer side becomes scaleTo. For example, 200x100 at 50 gives 50x25. A square image
        // keeps scaleTo on both sides.
        double ratio = (double) imgWidth / imgHeight;
        if (ratio > 1) {
            d.setSize(scaleTo, scaleTo / ratio);
        } else if (ratio < 1) {
            d.setSize(scaleTo * ratio, scaleTo);
        }
        return d;
    }

    public static void drawImageDouble(Graphics2D g, Image image, double x, double y, double width, double height, int scaleType) {
        // The caller's transform is restored after drawing, so the translate and scale do not leak
        // into later painting.
        AffineTransform originalTransform = g.getTransform();

        g.translate(x, y);
        switch (scaleType) {
            case G2D_SCALE_IF_NEEDED:
                // Differences of up to 0.1 pixel are treated as equal, to avoid needless scaling
                // from rounding.
                if (mustScale(width, image.getWidth(null)) || mustScale(height, image.getHeight(null))) {
                    g.scale(width / image.getWidth(null), height / image.getHeight(null));
                }
                break;
            case NEW_IMAGE_SIZE_IF_NEEDED:
                if (mustScale(width, image.getWidth(null)) || mustScale(height, image.getHeight(null))) {
                    BufferedImage buffered = ImageUtils.createBufferedImage(image);
                    // This path uses the private non-pretty-origin resize with blurless bilinear
                    // hints, at an integer-truncated size.
                    image = resize(buffered, width, height);
                }
                break;
            case DO_NOT_SCALE:
            default:
                break;
        }

        g.drawImage(image, 0, 0, null);
        g.setTransform(originalTransform);
    }

    private static boolean mustScale(double targetSize, double imageSize) {
        return Math.abs(targetSize - imageSize) > 0.1;
    }

    public static BufferedImage pixelate(Icon inputImage, int pixelSize) {
        Image img = toImage(inputImage);
        return pixelate(img, pixelSize);
    }

    public static BufferedImage pixelate(ImageIcon inputImage, int pixelSize) {
        Image img = toImage(inputImage);
        return pixelate(img, pixelSize);
    }

    public static BufferedImage pixelate(Image inputImage, int pixelSize) {
        BufferedImage bi = createBufferedImage(inputImage);
        return pixelate(bi, pixelSize);
    }

    public static BufferedImage pixelate(BufferedImage inputImage, int pixelSize) {
        int type = inputImage.getType();
        if(type == BufferedImage.TYPE_CUSTOM) type = BufferedImage.TYPE_INT_ARGB;
        BufferedImage pixelated = new BufferedImage(inputImage.getWidth(), inputImage.getHeight(), type);
        // This blurs the still-empty image before any colours are written.
        pixelated = blurImage(pixelated);
        BufferedImage cropped;
        int color;
        for (int y = 0; y < inputImage.getHeight(); y += pixelSize) {
            for (int x = 0; x < inputImage.getWidth(); x += pixelSize) {
                cropped = cropImage(inputImage, x, y, pixelSize, pixelSize);
                // Each block takes the colour of its top-left source pixel. The crop is only used
                // to read that one pixel.
                color = cropped.getRGB(0, 0);

                for (int yd = y; yd < y + pixelSize; yd++) {
                    for (int xd = x; xd < x + pixelSize; xd++) {
                        // Edge blocks can run past the image when the size is not a multiple of
                        // pixelSize, so those pixels are skipped.
                        if (yd >= pixelated.getHeight() || xd >= pixelated.getWidth()) {
                            continue;
                        }
                        pixelated.setRGB(xd, yd, color);
                    }
                }
            }
        }
        pixelated = blurImage(pixelated);
        return pixelated;
    }

    private static BufferedImage cropImage(BufferedImage image, int x, int y, int width, int height) {
        x = x < 0 ? 0 : (x > image.getWidth() ? image.getWidth() : x);
        y = y < 0 ? 0 : (y > image.getHeight() ? image.getHeight() : y);
        // Clamps the crop to the image. A width or height below 1 becomes 1.
        width = width < 1 ? 1 : (x + width > image.getWidth() ? image.getWidth() - x : width);
        height = height < 1 ? 1 : (y + height > image.getHeight() ? image.getHeight() - y : height);
        return image.getSubimage(x, y, width, height);
    }

    /**
     * Synchronized because the EnumMap cache is shared and unsynchronized.
     */
    public static synchronized Image getBrokenImage(int width, int height) {
        String baseResource = "com/dalnono/elnero/util/resources/BrokenImage.png";
        IconSize size = IconSize.getSize(width, height);
        // A missing key means the size was never tried. An empty Optional records that the
        // resource was absent, so loading is not retried.
        Optional<Image> image = BROKEN_IMAGE_SIZES.get(size);
        if(image == null) {
            String resource = size.addPostfix(baseResource);
            image = Optional.ofNullable(ImageUtilities.loadImage(resource));
            BROKEN_IMAGE_SIZES.put(size,image);
        }
        return image.isPresent() ? image.get() : null;
    }

    public static BufferedImage toOneColour(BufferedImage image){
        // fill with a single colour, then keep only the alpha of the source image
        int width = image.getWidth();
        int height = image.getHeight();
        BufferedImage singleColorImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);

        Graphics2D g = (Graphics2D) singleColorImage.getGraphics();
        Color color = UIManager.getLookAndFeelDefaults().getColor("ribbon-disabled-icon-color");
        // Falls back to light grey when the look and feel defines no "ribbon-disabled-icon-color".
        color = color == null ? Color.LIGHT_GRAY : color;
        g.setColor(color);
        g.fillRect(0,0,width,height);
        // DstIn keeps the filled colour and multiplies its alpha by the source's, so the result is
        // a one-colour silhouette.
        g.setComposite(AlphaComposite.DstIn);
        g.drawImage(image, 0, 0, width, height, 0, 0, width, height, null);

        return singleColorImage;
    }
}
