/*
 * Builds a menu entry for a transform set whose label is a two-row HTML table of name and
 * description, with a 16-pixel help icon painted at its right end. The preferred width grows so
 * the icon has room, and paint draws the icon after the normal item so it sits on top. The mouse
 * handlers share _buttonDown and _mouseInside. A left press on the icon is kept from the menu item
 * and shifts the icon one pixel down-right. The next left release or click ends the press and
 * calls fireHelpEvent in place of the usual menu handling.
 */
package com.dalnono.elnero.transform.manager.sets;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;

import org.openide.util.ImageUtilities;

public class TransformSetMenuItem extends JMenuItem {
    private Image _helpIcon = ImageUtilities.loadImage("com/dalnono/elnero/transform/runner/Help.png");

    public TransformSetMenuItem(String name, String description) {
        // The label is built in a static method because it must exist before the superclass
        // constructor runs.
        super(createHtml(name, description));
    }

    /**
     * The name goes in the first row in a darker color, and the description goes in a second row
     * in a smaller, lighter font.
     */
    private static String createHtml(String name, String description) {
        String label =   "<html>" +
                            "<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\">" +
                                "<tr>" +
                                    "<td>" +
                                        "<font color=\"#434A73\">" + name + "</font>" +
                                    "</td>" +
                                "</tr>" +
                                "<tr>" +
                                    "<td>" +
                                        "<font size=\"2\" color=\"#8F94AF\">" + description + "</font>" +
                                    "</td>" +
                                "</tr>" +
                            "</table>" +
                        "</html>";
        return label;
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        // The 15 extra pixels of width leave space at the right for the help icon.
        return new Dimension(d.width + 15, d.height);
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);
        
        Rectangle rect = calcButtonRect();
        // The one-pixel offset while pressed gives the icon a pushed-in look.
        if(_buttonDown)
            rect.translate(1, 1);
        
        g.drawImage(_helpIcon, rect.x, rect.y, null);
    }

    private Rectangle calcButtonRect() {
        Rectangle bounds = getBounds();
        // Places the 16x16 icon 4 pixels from the right edge and 1 pixel from the top. For a
        // 200-pixel-wide item it covers x 180 to 195. Only the width of the bounds is used, so the
        // rectangle is in the item's own coordinates, the same ones mouse event points use.
        return new Rectangle(bounds.width - 16 - 4, 1, 16, 16);
    }

    // Interactive help
    private boolean _buttonDown = false;
    private boolean _mouseInside = false;

    private void fireMouseEntered() {
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    private void fireMouseExited() {
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    private void setMouseInside(boolean value) {
        // The cursor changes only when the state flips, so repeated moves inside the icon don't
        // reset it.
        if(value != _mouseInside) {
            _mouseInside = value;
            if(value)
                fireMouseEntered();
            else
                fireMouseExited();
        }
    }

    private void setButtonDown(boolean value) {
        if(value != _buttonDown) {
            _buttonDown = value;
            // The repaint lets paint redraw the icon at its pressed or released offset.
            repaint();
        }
    }

    @Override
    protected void processMouseMotionEvent(MouseEvent e) {
        // Only plain moves are tracked, so drags leave the cursor as it is.
        if (e.getID() == MouseEvent.MOUSE_MOVED) {
            setMouseInside(calcButtonRect().contains(e.getPoint()));
        }
        super.processMouseMotionEvent(e);
    }

    @Override
    protected void processMouseEvent(MouseEvent e) {
        // A release or a click can end the press. Whichever comes first clears _buttonDown and
        // fires help, and the other then falls through to the superclass.
        if (_buttonDown && (e.getID() == MouseEvent.MOUSE_RELEASED || e.getID() == MouseEvent.MOUSE_CLICKED) &&
            e.getButton() == MouseEvent.BUTTON1) {
            setButtonDown(false);
            fireHelpEvent();
        }
        else if (calcButtonRect().contains(e.getPoint()) && e.getID() == MouseEvent.MOUSE_PRESSED &&
            e.getButton() == MouseEvent.BUTTON1) {
            setButtonDown(true);
        }
        else {
            super.processMouseEvent(e);
        }
    }
    
    private void fireHelpEvent() {
        // No help action is currently performed.
    }
    
    @Override
    protected final void paintComponent(Graphics g) {
        // The cast relies on Swing painting with a Graphics2D.
        Graphics2D graphics = (Graphics2D)g;
        Object oldHint = graphics.getRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING);
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        
        super.paintComponent(graphics);
        // Restoring the old hint keeps the antialiasing change from affecting anything painted
        // next with the same Graphics.
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, oldHint);
    }
}
