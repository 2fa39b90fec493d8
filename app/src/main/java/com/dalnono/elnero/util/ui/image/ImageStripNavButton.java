/*
 * A scroll button for the strip that replaces normal button painting with one of three images,
 * disabled, hovered or normal, loaded from the classpath for the chosen direction. The image is
 * centred in a fixed 50x50 area, and the hover flag is kept up to date by its own mouse listener.
 */
package com.dalnono.elnero.util.ui.image;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;

import org.openide.util.ImageUtilities;

public class ImageStripNavButton extends JButton
{
    private final Image _imageNormal;
    private final Image _imageHovered;
    private final Image _imageDisabled;
    private boolean _hovered = false;
    
    public ImageStripNavButton(boolean left)
    {
        // The direction word selects the file names, for example left_normal.png, left_hover.png
        // and left_disabled.png.
        String dir = left ? "left" : "right";
        
        _imageNormal = ImageUtilities.loadImage("com/dalnono/elnero/util/ui/image/" + dir + "_normal.png");
        _imageHovered = ImageUtilities.loadImage("com/dalnono/elnero/util/ui/image/" + dir + "_hover.png");
        _imageDisabled = ImageUtilities.loadImage("com/dalnono/elnero/util/ui/image/" + dir + "_disabled.png");
        
        // Setting the same minimum, preferred and maximum size keeps BoxLayout from stretching or
        // shrinking the button.
        Dimension dim = new Dimension(50, 50);
        setPreferredSize(dim);
        setMinimumSize(dim);
        setMaximumSize(dim);
        
        setOpaque(false);
        addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseEntered(MouseEvent e)
            {
                _hovered = true;
                repaint();
            }

            @Override
            public void mouseExited(MouseEvent e)
            {
                _hovered = false;
                repaint();
            }
            
        });
    }

    @Override
    public void paint(Graphics g)
    {
        // Centres against the preferred size, not the actual size; a 32x32 image in 50x50 is drawn
        // at (9, 9).
        int x = getPreferredSize().width;
        int y = getPreferredSize().height;
         
        // Disabled takes priority, so a hovered but disabled button still shows the disabled
        // image.
        if(!isEnabled())
        {
            g.drawImage(_imageDisabled, (x - _imageDisabled.getWidth(this)) / 2,
                       (y - _imageDisabled.getHeight(this)) / 2, null);
        }
        else if(_hovered)
        {
            g.drawImage(_imageHovered, (x - _imageHovered.getWidth(this)) / 2,
                       (y - _imageHovered.getHeight(this)) / 2, null);
        }
        else
        {
            g.drawImage(_imageNormal, (x - _imageNormal.getWidth(this)) / 2,
                       (y - _imageNormal.getHeight(this)) / 2, null);
        }
    }
}
