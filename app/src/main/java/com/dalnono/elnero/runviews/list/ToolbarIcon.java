/*
 * A square button icon at the tiny icon size that picks one of three images on each paint from the
 * button's model: armed, hovered or plain.
 */
package com.dalnono.elnero.runviews.list;

import com.dalnono.elnero.util.IconSize;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JButton;

public class ToolbarIcon implements Icon {
    private final Image _img;
    private final Image _imgHover;
    private final Image _imgArmed;
    
    private final int _iconSize;

    public ToolbarIcon(Image img, Image imgHover, Image imgArmed) {
        _img = img;
        _imgHover = imgHover;
        _imgArmed = imgArmed;
        _iconSize = IconSize.TINY.getSize();
    }
    
    @Override
    public int getIconWidth() {
        return _iconSize;
    }

    @Override
    public int getIconHeight() {
        return _iconSize;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        // Works only on JButton components; any other component fails this cast.
        JButton button = (JButton) c;
        ButtonModel model = button.getModel();
        Image img;
        // Armed is checked first, so a pressed button shows the armed image even while the pointer
        // is over it.
        if(model.isArmed())
            img = _imgArmed;
        else if(model.isRollover())
            img = _imgHover;
        else
            img = _img;
        
        // The image is drawn at its own size, not scaled to the icon size, and with no observer.
        g.drawImage(img, x, y, null);
    }
    
}
