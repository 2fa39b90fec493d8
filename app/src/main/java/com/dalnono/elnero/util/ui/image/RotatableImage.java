package com.dalnono.elnero.util.ui.image;

import com.dalnono.elnero.util.ImageUtils;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.TexturePaint;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

/**
 * Dynamically render an image which can have it's rotation changed. A new instance must be created
 * for an image to be rotated.
 * 
 * @see RotatingImage
 */
public class RotatableImage extends JPanel 
{
    private BufferedImage _image;
    private int _degrees;
    
    public RotatableImage(Image image)
    {        
        //using bufferedImage because it's more versatile
        _image = ImageUtils.createBufferedImage(image);

        //set minimum and maximum size
        int width = image.getWidth(null);
        int height = image.getHeight(null);

        Dimension d = new Dimension(width, height);

        // Fixed to the image size; the preferred size is left to the layout.
        this.setMinimumSize(d);
        this.setMaximumSize(d);
        
        //transparancy
        setOpaque(false);
    }
    
    public void setRotation(int degrees)
    {
        // Any int is accepted; paint converts it to radians, so 450 looks the same as 90.
        _degrees = degrees;
        
        //repaint if necessary
        repaint();
    }
    
    public int getRotation()
    {
        return _degrees;
    }
    
    @Override
    public void paint(Graphics g) 
    {
        // Non-2D graphics paint nothing, since rotation needs an AffineTransform.
        if(!(g instanceof Graphics2D))
            return;

        Graphics2D g2D = (Graphics2D) g;
        
        //for now: same as image
        int width = _image.getWidth(null);
        int height = _image.getHeight(null);
        
        //pivot point = middle
        double midX = width / 2.0;
        double midY = height / 2.0;

        //convert angle in degrees to radians
        double radians = (_degrees * Math.PI) / 180;
        
        //speed/quality tradeoff
        g2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        //set paint to a TexturePaint created from bufferedimage
        g2D.setPaint(new TexturePaint(_image, new Rectangle2D.Float(0,0,width,height)));

        //transform
        AffineTransform xform = new AffineTransform();
        xform.setToIdentity();
        // Rotates about the image centre, so corners of a non-square image rotate outside its
        // bounds and get clipped.
        xform.rotate(radians, midX, midY);
        // Modifies the passed Graphics transform without restoring it.
        g2D.transform(xform);

        //fill rect
        g2D.fillRect(0, 0, width, height);
    }
    
}
