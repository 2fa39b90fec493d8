/*
 * A fixed 50-pixel square arrow button for the image strip that draws one of three images from the
 * package resources, chosen for left or right, in place of the standard button look. The disabled
 * image wins over the hover image, which a mouse listener switches on and off with a repaint;
 * otherwise the normal image is drawn.
 */
package com.dalnono.elnero.util.ui.image;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;

import org.openide.util.ImageUtilities;

public class ImageStripNavButton extends JButton {
    private Image _imageNormal;
    private Image _imageHovered;
    private Image _imageDisabled;
    private boolean _hovered = false;
    
    public ImageStripNavButton(boolean leftArrow) {
        String leftStr = leftArrow ? "left" : "right";
        _imageNormal = ImageUtilities.loadImage("com/dalnono/elnero/util/ui/image/"+leftStr+"_normal.png");
        _imageHovered = ImageUtilities.loadImage("com/dalnono/elnero/util/ui/image/"+leftStr+"_hover.png");
        _imageDisabled = ImageUtilities.loadImage("com/dalnono/elnero/util/ui/image/"+leftStr+"_disabled.png");
       
        Dimension d = new Dimension(50, 50);
        setPreferredSize(d);
        setMinimumSize(d);
        setMaximumSize(d);
        
        // Not opaque, so the parent shows through wherever the arrow images leave pixels
        // unpainted.
        setOpaque(false);
        
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                _hovered = true;
                repaint();
            }

            @Override
            public void mouseExited(MouseEvent e) {
                _hovered = false;
                repaint();
            }
        });
    }
    
    @Override
    public void paint(Graphics g) {
        if (!isEnabled()) {
            g.drawImage(_imageDisabled, 0, 0, null);
        } else if (_hovered) {
            g.drawImage(_imageHovered, 0, 0, null);
        } else {
            g.drawImage(_imageNormal, 0, 0, null);
        }
    }
}
