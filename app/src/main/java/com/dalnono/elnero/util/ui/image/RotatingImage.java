/*
 * Spins an image about its centre: each timer tick adds a fixed number of degrees, reduced modulo
 * 360, and repaints. Painting fills the image's rectangle with a texture of the image under a
 * rotation transform. When the timer is stopped and a stopped image has been set, that image is
 * drawn instead. start, stop and pause only switch the timer, and the angle is kept between runs.
 */
package com.dalnono.elnero.util.ui.image;

import com.dalnono.elnero.util.ImageUtils;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.TexturePaint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * Rotating image that will spin continuously until it's stopped.
 * 
 * @see RotatableImage
 */
public class RotatingImage extends JPanel 
{
    private BufferedImage _image;
    private Timer _timer;
    private int _degrees;
    /**
     * Java's % keeps the sign, so a negative increment gives angles from 0 down to -359, which
     * rotate the same way.
     */
    private int _degreesIncrement;
    private Image _stoppedImage;
    
    public RotatingImage(Image image, int delay, int degreesIncrement)
    {        
        //using bufferedImage because it's more versatile
        _image = ImageUtils.createBufferedImage(image);
        _degreesIncrement = degreesIncrement;
        
        _timer = new Timer(delay, new ActionListener() 
        {
          @Override
          public void actionPerformed(ActionEvent ae) 
          {
            _degrees = _degrees + _degreesIncrement;
            _degrees = _degrees % 360;
            repaint();
          }
        });
        // With no initial delay the first step happens as soon as start is called.
        _timer.setInitialDelay(0);

        //set minimum and maximum size
        int width = image.getWidth(null);
        int height = image.getHeight(null);

        Dimension d = new Dimension(width, height);

        // Only the minimum and maximum sizes are set, both to the image's own size.
        this.setMinimumSize(d);
        this.setMaximumSize(d);
        
        //transparancy
        setOpaque(false);
    }
    
    public void setStoppedImage(Image image)
    {
        _stoppedImage = image;
    }
    
    public void start()
    {
        _timer.start();
    }
    
    public void stop()
    {
        _timer.stop();
        
        //repaint if necessary
        repaint();
    }
    
    public void pause()
    {
        // Behaves exactly like stop; because the angle is kept, a later start continues from the
        // same orientation.
        stop();
    }
    
    @Override
    public void paint(Graphics g) 
    {
        // Non-2D graphics draw nothing.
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
        
        //stopped?
        if(!_timer.isRunning() && _stoppedImage != null)
        {
            // Drawn at the origin, like the rotating path.
            g2D.drawImage(_stoppedImage, 0, 0, null);
        }
        else
        {
            //speed/quality tradeoff
            g2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            //set paint to a TexturePaint created from bufferedimage
            g2D.setPaint(new TexturePaint(_image, new Rectangle2D.Float(0,0,width,height)));

            //transform
            AffineTransform xform = new AffineTransform();
            xform.setToIdentity();
            xform.rotate(radians, midX, midY);
            // The rotation is added onto the graphics' current transform, so it pivots about the
            // image centre relative to the component origin; rotated corners can extend past the
            // drawing area and are not drawn there.
            g2D.transform(xform);

            //fill rect
            g2D.fillRect(0, 0, width, height);
        }
    }
}
