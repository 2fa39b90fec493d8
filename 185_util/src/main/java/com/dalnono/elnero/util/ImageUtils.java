/*
 * Image helpers built on Java2D and ImageIO: deriving sized icon file names, base64 encoding and
 * decoding of images through ImageIO and the Base64 stream wrappers, converting Swing icons to
 * images, and scaling. Any image that is not already a BufferedImage goes through
 * createBufferedImage before encoding. Scaling funnels through smartSize, which copies the source,
 * enlarges it four times, blurs it with a 3×3 box kernel and shrinks it to the target. smartClip
 * and loadAndSize decide when to call it and at what size.
 */
package com.dalnono.elnero.util;

import java.awt.AlphaComposite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.awt.image.PixelGrabber;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

import sun.awt.image.BufferedImageGraphicsConfig;

/**
 * Utility methods for images
 */
public class ImageUtils
{
    private ImageUtils()
    {
    }

    /**
     * Size 16 keeps the name as it is; other sizes are inserted before the extension, so
     * "star.png" with 24 becomes "star24.png".
     */
    public static String getImageFile(String file, int size)
    {
        if (size==16)
        {
            return file;
        }
        return insertBeforeSuffix(file, size);
    }

    /**
     * Splits at the last dot anywhere in the string, so a dot in a folder name counts too; without
     * a dot the number is appended, so "star" becomes "star24".
     */
    private static String insertBeforeSuffix(String file, int num)
    {
        if (file == null)
            return null;

        String fName = file;
        String suffix = "";
        if (file.lastIndexOf('.')>=0){
            fName = file.substring(0, file.lastIndexOf('.'));
            suffix = file.substring(file.lastIndexOf('.'), file.length());
        }
        return fName+num+suffix;
    }

    public static String base64Encode(Image image, String extension)
        throws IOException
    {
        // The encoded bytes are collected in memory and turned into a String with the platform
        // default charset.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try
        {
            base64Encode(image, extension, bos);
            return bos.toString();
        }
        finally
        {
            bos.close();
        }
    }

    public static void base64Encode(Image image, String extension, OutputStream dest)
        throws IOException
    {
        // ImageIO.write needs a rendered image, so a plain Image is first drawn into a
        // BufferedImage.
        BufferedImage bufImg = createBufferedImage(image);

        OutputStream os = null;
        try
        {
            os = new Base64.OutputStream(dest);
            // If no ImageIO writer matches extension, nothing is written and the method still
            // returns normally.
            ImageIO.write(bufImg, extension, os);
        }
        finally
        {
            if (os != null)
                os.close();
        }
    }

    public static BufferedImage base64Decode(InputStream is)
        throws IOException
    {
        InputStream bis = null;
        try
        {
            bis = new Base64.InputStream(is);
            // ImageIO.read returns null instead of throwing when the decoded bytes are in no
            // format it can read.
            return ImageIO.read(bis);
        }
        finally
        {
            if (bis != null)
                bis.close();
        }

    }

    public static BufferedImage base64Decode(String s)
        throws IOException
    {
        // getBytes uses the platform default charset.
        ByteArrayInputStream bis = new ByteArrayInputStream(s.getBytes());
        try
        {
            return base64Decode(bis);
        }
        finally
        {
            bis.close();
        }
    }

    public static ImageIcon toImageIcon(Icon icon)
    {
        if (icon == null)
            return null;
        else if (icon instanceof ImageIcon)
            return (ImageIcon) icon;
        else
            return new ImageIcon(ImageUtils.toImage(icon));
    }

    /**
     * An ImageIcon gives back its own image; any other Icon is painted at 0,0 into an image
     * compatible with the default screen, which throws HeadlessException when there is no display.
     */
    public static Image toImage(Icon icon)
    {
        if (icon == null)
            return null;
        else if (icon instanceof ImageIcon)
            return ((ImageIcon) icon).getImage();
        else
        {
            int w = icon.getIconWidth();
            int h = icon.getIconHeight();
            GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
            GraphicsDevice gd = ge.getDefaultScreenDevice();
            GraphicsConfiguration gc = gd.getDefaultConfiguration();
            BufferedImage image = gc.createCompatibleImage(w, h);
            Graphics2D g = image.createGraphics();
            icon.paintIcon(null, g, 0, 0);
            g.dispose();
            return image;
        }
    }

    /**
     * A BufferedImage is returned as the same instance, not copied.
     */
    public static BufferedImage createBufferedImage(Image image)
    {
        if (image instanceof BufferedImage)
            return (BufferedImage) image;

        // Wrapping the image in an ImageIcon waits for it to finish loading, so getWidth and
        // getHeight below report real sizes rather than -1.
        image = new ImageIcon(image).getImage();
        boolean hasAlpha = hasAlpha(image);

        BufferedImage bufImg = null;
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        try
        {
            // Create a buffered image with a format that's compatible with the screen
            int transparency = hasAlpha ? Transparency.BITMASK : Transparency.OPAQUE;
            GraphicsDevice gs = ge.getDefaultScreenDevice();
            GraphicsConfiguration gc = gs.getDefaultConfiguration();
            bufImg = gc.createCompatibleImage(image.getWidth(null), image.getHeight(null), transparency);
        }
        catch (HeadlessException e)
        {
            e.printStackTrace();
        } // No screen

        // Reached when the screen lookup threw HeadlessException; an in-memory ARGB or RGB image
        // is used instead.
        if (bufImg == null)
        {
            // Create a buffered image using the default color model
            int type = hasAlpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB;
            bufImg = new BufferedImage(image.getWidth(null), image.getHeight(null), type);
        }

        // Copy image to buffered image
        Graphics g = null;
        try
        {
            g = bufImg.createGraphics();

            // Paint the image onto the buffered image
            g.drawImage(image, 0, 0, null);
        }
        finally
        {
            if (g != null)
                g.dispose();
        }

        return bufImg;
    }

    // This method returns true if the specified image has transparent pixels
    private static boolean hasAlpha(Image image)
    {
        if (image instanceof BufferedImage)
            return ((BufferedImage) image).getColorModel().hasAlpha();

        // If buffered image is not available, sample the top left pixel
        PixelGrabber pg = new PixelGrabber(image, 0, 0, 1, 1, false);
        try
        {
            pg.grabPixels();
        }
        catch (InterruptedException e)
        {
        }

        return pg.getColorModel().hasAlpha();
    }

    public static Image loadAndSize(File file, double maxWidth, double maxHeight) throws IOException
    {
        // ImageIO.read returns null for formats it cannot read, and that null is turned into an
        // IOException naming the file.
        BufferedImage image = ImageIO.read(file);
        if (image == null)
            throw new IOException("Unsupported or unreadable image: " + file);
        return smartSize(image, maxWidth, maxHeight);
    }

    public static Image loadAndSize(File file, double max) throws IOException
    {
        BufferedImage image = ImageIO.read(file);
        if (image == null)
            throw new IOException("Unsupported or unreadable image: " + file);
        return smartSize(image, max);
    }

    private static BufferedImage resize(BufferedImage image, double targetWidth, double targetHeight)
    {
        // The BufferedImage constructor rejects TYPE_CUSTOM, so such images are drawn into ARGB
        // instead.
        int type = (image.getType() == BufferedImage.TYPE_CUSTOM) ? BufferedImage.TYPE_INT_ARGB : image.getType();
        // Target sizes are truncated to int, so 150.9 becomes 150; a target below 1 gives a zero
        // size, and the constructor then throws IllegalArgumentException.
        BufferedImage resizedImage = new BufferedImage((int) targetWidth, (int) targetHeight, type);
        Graphics2D g = resizedImage.createGraphics();

        // Copy source pixels including alpha instead of blending over the empty target
        g.setComposite(AlphaComposite.Src);

        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // Finally draw the source image:
        g.drawImage(image, 0, 0, (int) targetWidth, (int) targetHeight, null);
        g.dispose();

        return resizedImage;
    }

    /**
     * Only shrinks: an image already within max on both sides is returned as the same instance and
     * is never enlarged.
     */
    public static BufferedImage smartClip(BufferedImage sourceImage, double max)
    {
        if (sourceImage.getWidth() > max || sourceImage.getHeight() > max)
            return smartSize(sourceImage, max);

        return sourceImage;
    }

    /**
     * Applies the same rule with a separate limit for each side.
     */
    public static BufferedImage smartClip(BufferedImage sourceImage, double maxWidth, double maxHeight)
    {
        if (sourceImage.getWidth() > maxWidth || sourceImage.getHeight() > maxHeight)
        {
            return smartSize(sourceImage, maxWidth, maxHeight);
        }

        return sourceImage;
    }

    /**
     * Smart resize a BufferedImage based on max
     */
    public static BufferedImage smartSize(BufferedImage sourceImage, double max)
    {
        int width = sourceImage.getWidth();
        int height = sourceImage.getHeight();

        double targetWidth;
        double targetHeight;
        // The longer side becomes max and the other keeps the ratio, so 800×600 with max 200 gives
        // 200×150 and 300×600 gives 100×200; a square takes the else branch and becomes max×max.
        if (width > height)
        {
            targetWidth = max;
            targetHeight = height * (max / width);
        }
        else
        {
            targetHeight = max;
            targetWidth = width * (max / height);
        }

        return smartSize(sourceImage, targetWidth, targetHeight);
    }

    /**
     * Smart resize a BufferedImage given max target
     */
    public static BufferedImage smartSize(BufferedImage sourceImage, double targetWidth, double targetHeight)
    {
        // Works on a translucent copy, so the source image is never drawn over.
        BufferedImage temp = createCompatibleImage(sourceImage);

        // Upscale to four times the target, blur, then scale down for smoother results
        temp = resize(temp, targetWidth * 4.0, targetHeight * 4.0);

        // For a 200×150 target the blur runs on an 800×600 intermediate, so the 3-pixel-wide
        // kernel covers less than one pixel after shrinking.
        temp = blurImage(temp);

        temp = resize(temp, targetWidth, targetHeight);

        return temp;
    }

    private static BufferedImage blurImage(BufferedImage ima)
    {
        // Nine weights of 1/9 sum to 1, so each pixel becomes the plain average of its 3×3
        // neighbourhood and overall brightness is kept.
        final float k = 1f/9f;
        final float kernel[] =
            {k, k, k,
             k, k, k,
             k, k, k};

        final Map map = new HashMap();
        map.put(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        map.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        map.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        
        final RenderingHints hints = new RenderingHints(map);
        
        // EDGE_NO_OP copies the one-pixel border unchanged because the kernel does not fit there;
        // filter with a null destination allocates a new image.
        final BufferedImageOp blur = new ConvolveOp(new Kernel(3, 3, kernel), ConvolveOp.EDGE_NO_OP, hints);
        
        ima = blur.filter(ima, null);

        return ima;
    }

    private static BufferedImage createCompatibleImage(BufferedImage image)
    {
        // The graphics configuration is taken from the image itself rather than from a screen
        // device.
        GraphicsConfiguration gc = BufferedImageGraphicsConfig.getConfig(image);
        BufferedImage result = gc.createCompatibleImage(image.getWidth(), image.getHeight(),
                                                    Transparency.TRANSLUCENT);
        Graphics2D g2d = result.createGraphics();
        g2d.drawRenderedImage(image, null);
        g2d.dispose();
        return result;
    }


}
