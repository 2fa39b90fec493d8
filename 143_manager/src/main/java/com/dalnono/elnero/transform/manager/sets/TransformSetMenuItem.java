/*
 * Renders a menu entry for a transform set as two HTML lines: the name, then a smaller, lighter
 * description. It paints a 16x16 help icon near the right edge. Mouse motion over the icon
 * switches the cursor between hand and default. A left press on the icon marks it as pressed and
 * shifts it one pixel. The following left release or click clears that state and calls
 * `fireHelpEvent` instead of passing the event to the menu item.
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
    private Image _helpIcon;
    private boolean _buttonDown;
    private boolean _mouseInside;
                           
    public TransformSetMenuItem(String name, String description) {
        super(createHtml(name, description));
        this._helpIcon = ImageUtilities.loadImage("com/dalnono/elnero/transform/runner/Help.png");
        this._buttonDown = false;
        this._mouseInside = false;
    }

    private static String createHtml(String name, String description) {
        return "<html><table cellpadding=\"0\" cellspacing=\"0\" border=\"0\"><tr><td><font color=\"#434A73\">" + name + "</font></td></tr><tr><td><font size=\"2\" color=\"#8F94AF\">" + description + "</font></td></tr></table></html>";
    }

    /**
     * Adds 15 pixels of width so the help icon does not overlap the label text.
     */
    public Dimension getPreferredSize() {
        Dimension size = super.getPreferredSize();
        return new Dimension(size.width + 15, size.height);
    }

    public void paint(Graphics g) {
        super.paint(g);
        // The icon rectangle is recalculated from the current bounds on every paint, so it follows
        // the item when it is resized.
        Rectangle button = this.calcButtonRect();
        if (this._buttonDown) {
            button.translate(1, 1);
        }

        g.drawImage(this._helpIcon, button.x, button.y, null);
    }

    private Rectangle calcButtonRect() {
        Rectangle bounds = this.getBounds();
        // For an item 200 pixels wide this gives x = 180, so the icon spans 180–195, one pixel
        // from the top and four from the right edge.
        return new Rectangle(bounds.width - 20, 1, 16, 16);
    }

    private void fireMouseEntered() {
        this.setCursor(Cursor.getPredefinedCursor(12));
    }

    private void fireMouseExited() {
        this.setCursor(Cursor.getPredefinedCursor(0));
    }

    private void setMouseInside(boolean mouseInside) {
        if (mouseInside != this._mouseInside) {
            this._mouseInside = mouseInside;
            if (mouseInside) {
                this.fireMouseEntered();
            } else {
                this.fireMouseExited();
            }
        }

    }

    private void setButtonDown(boolean buttonDown) {
        if (buttonDown != this._buttonDown) {
            this._buttonDown = buttonDown;
            this.repaint();
        }

    }

    protected void processMouseMotionEvent(MouseEvent e) {
        // 503 is `MouseEvent.MOUSE_MOVED`; only plain moves update the hover state and cursor.
        if (e.getID() == 503) {
            this.setMouseInside(this.calcButtonRect().contains(e.getPoint()));
        }

        super.processMouseMotionEvent(e);
    }

    protected void processMouseEvent(MouseEvent e) {
        // 502, 500 and 1 are `MOUSE_RELEASED`, `MOUSE_CLICKED` and `BUTTON1`. Once the icon is
        // pressed, a left release anywhere ends the press and fires help. The event is not passed
        // to `super`, so the menu item itself is not triggered.
        if (this._buttonDown && (e.getID() == 502 || e.getID() == 500) && e.getButton() == 1) {
            this.setButtonDown(false);
            this.fireHelpEvent();
        } else if (this.calcButtonRect().contains(e.getPoint()) && e.getID() == 501 && e.getButton() == 1) {
            this.setButtonDown(true);
        } else {
            super.processMouseEvent(e);
        }
    }

    private void fireHelpEvent() {
    }

    protected final void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D)g;
        // Text antialiasing is turned on only while the label paints, and the old hint is put back
        // afterwards so other painting with the same `Graphics` is not affected.
        Object oldHint = g2d.getRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING);
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        super.paintComponent(g2d);
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, oldHint);
    }
}
