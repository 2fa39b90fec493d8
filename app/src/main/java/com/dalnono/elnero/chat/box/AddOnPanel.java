/*
 * Panel that paints its own background from the look-and-feel colour stored under
 * "Label.darculaMod.panelBackground", adds a two-pixel bottom edge in two successively darker
 * shades, then draws its content on top. It is non-opaque and padded by an empty border.
 */
package com.dalnono.elnero.chat.box;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.RenderingHints;

import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

public class AddOnPanel extends JPanel
{
    public AddOnPanel(LayoutManager layout)
    {
        super(layout);
        init();
    }
    
    public AddOnPanel()
    {
        init();
    }
    
    private void init()
    {
        // Non-opaque, so Swing does not clear the area itself; paint fills the whole bounds
        // instead.
        setOpaque(false);
        setBorder(new EmptyBorder(3, 6, 5, 6));
    }

    @Override
    public void paint(Graphics g)
    {
        Graphics2D g2D = (Graphics2D)g;
        g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        

        Color bkg = UIManager.getLookAndFeelDefaults().getColor("Label.darculaMod.panelBackground");
        g2D.setColor(bkg);
        g2D.fillRect(0, 0, getWidth(), getHeight());
        
        Color bkgDark = bkg.darker();
        g2D.setColor(bkgDark);
        // The upper edge line is one shade darker than the fill, and the bottom line one shade
        // darker again.
        g2D.drawLine(0, getHeight()-2, getWidth(), getHeight()-2);
        bkgDark = bkgDark.darker();
        g2D.setColor(bkgDark);
        g2D.drawLine(0, getHeight()-1, getWidth(), getHeight()-1);
        
        // Content and border are painted after the background so they appear over it.
        super.paint(g);
    }
    
    
}
