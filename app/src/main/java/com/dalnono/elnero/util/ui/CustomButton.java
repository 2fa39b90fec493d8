/*
 * Fixed-size, transparent button that paints only an icon. A mouse listener records hover and
 * repaints the button, and paint uses that flag to choose the disabled icon when the button is
 * disabled or the rollover icon when it is hovered. Otherwise, or when the chosen icon is null, it
 * uses the plain icon.
 */
package com.dalnono.elnero.util.ui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JButton;

public class CustomButton extends JButton 
{
    private boolean _hovered = false;

    
    public CustomButton(int width, int height)
    {
        Dimension size = new Dimension(width, height);
        setPreferredSize(size);
        setMinimumSize(size);
        // Equal preferred, minimum and maximum sizes stop layouts from stretching or squeezing the
        // button.
        setMaximumSize(size);

        setOpaque(false);
        addMouseListener(new MouseAdapter() 
        {
           public void mouseEntered(MouseEvent evt) 
           {
               _hovered = true;
               repaint();
           }

           public void mouseExited(MouseEvent evt) 
           {
               _hovered = false;
               repaint();
           }
        });
    }


    public void paint(Graphics g)
    {
        Icon icon = null;
        if (!this.isEnabled()) 
        {
            icon = getDisabledIcon();
        }
        else if (_hovered)
        {
            icon = getRolloverIcon();
        }

        if(icon == null)
        {
            icon = getIcon();
        }

        // The icon is drawn at the top-left corner with no border or text, so a plain icon must be
        // set before the button is shown.
        icon.paintIcon(this, g, 0, 0);
    }
}
