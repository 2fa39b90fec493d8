/*
 * A JMenu that paints a row of small action icons near its right edge and lets each icon be
 * clicked without opening the submenu. The preferred width grows by the width of the row, and
 * paint draws the icons over the normal rendering. Mouse handling hit-tests the row: moves change
 * the cursor, a left press records the icon under the pointer, and the matching release or click
 * runs that action later on the event thread.
 */
package com.dalnono.elnero.util.ui.menu;

import com.dalnono.elnero.util.IconSize;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

public class MultiActionMenu extends JMenu {
    /**
     * The SMALL_ICON value of each action must be an Image, since painting casts it directly.
     */
    private final Action[] _secondary;
    private Action _pressed;
    private Action _hover;
    
    private static final int ICON_WIDTH = IconSize.TINY.getSize();
    private static final int ICON_SPACING = 2;
    private static final int OFFSET_X = -7;
    private static final int OFFSET_Y = 2;

    public MultiActionMenu(String name, Action[] secondaryActions) {
        super(name);
        _secondary = secondaryActions;
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        // Adds one icon width per action plus 2 pixels between icons, so three actions with icon
        // size W add 3W + 4; zero actions add nothing.
        return new Dimension(d.width + _secondary.length * ICON_WIDTH + Math.max(_secondary.length - 1, 0)*ICON_SPACING, d.height);
    }
    
    @Override
    public void paint(Graphics g) {
        super.paint(g);
        
        Rectangle buttons = calcButtonsRect();
        int x = buttons.x;
        for(int i = 0; i < _secondary.length; i++){
            Action action = _secondary[i];
            // A pressed icon is drawn one pixel right and down to look pushed in.
            int pressed = _pressed == action ? 1 : 0;
            g.drawImage(getIcon(action), x+pressed, OFFSET_Y+pressed, null);
            x += ICON_WIDTH+ICON_SPACING;
        }
    }

    private static Image getIcon(Action action) {
        return (Image) action.getValue(Action.SMALL_ICON);
    }

    /**
     * The row ends 7 pixels left of the right edge, sits 2 pixels from the top and is one icon
     * tall.
     */
    private Rectangle calcButtonsRect() {
        int width = _secondary.length * ICON_WIDTH + Math.max(_secondary.length - 1, 0)*ICON_SPACING;
        return new Rectangle(getWidth() - width + OFFSET_X, OFFSET_Y, width, ICON_WIDTH);
    }

    private Action hitTest(Point point) {
        Rectangle buttons = calcButtonsRect();
        
        int x = buttons.x;
        // Returns the icon whose column contains the point; points in the 2-pixel gaps return
        // null.
        if(buttons.contains(point)){
            for(int i = 0; i < _secondary.length; i++){
                if(point.x >= x && point.x < x + ICON_WIDTH){
                    return _secondary[i];
                }
                x += ICON_WIDTH + ICON_SPACING;
            }
        }
        return null;
    }

    private void fireMouseEntered() {
        setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.HAND_CURSOR));
    }

    private void fireMouseExited() {
        setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.DEFAULT_CURSOR));
    }

    private void setHover(Action action) {
        if(action != _hover){
            _hover = action;
            if(action != null)
                fireMouseEntered();
            else
                fireMouseExited();
        }
    }
    
    private void setPressed(Action value) {
        if(value != _pressed){
            _pressed = value;
            repaint();
        }
    }

    @Override
    protected void processMouseMotionEvent(MouseEvent e) {
        if(e.getID() == MouseEvent.MOUSE_MOVED){
            Action action = hitTest(e.getPoint());
            setHover(action);
        }
        super.processMouseMotionEvent(e);
    }

    /**
     * A left release or click after a recorded press is consumed and fires the action instead of
     * reaching the menu. Every left press is consumed as well. If the press missed the icons it
     * records null, so the later release goes to the superclass.
     */
    @Override
    protected void processMouseEvent(MouseEvent e) {
        if(_pressed != null && 
           (e.getID() == MouseEvent.MOUSE_RELEASED || e.getID() == MouseEvent.MOUSE_CLICKED) && 
           e.getButton() == MouseEvent.BUTTON1) {
            Action action = _pressed;
            setPressed(null);
            fireAction(action, e);
        }else if(e.getID() == MouseEvent.MOUSE_PRESSED && e.getButton() == MouseEvent.BUTTON1){
            setPressed(hitTest(e.getPoint()));
        }else{
            super.processMouseEvent(e);
        }
    }
    
    /**
     * Deferred with invokeLater so the action runs after this mouse event finishes. Inside the
     * anonymous Runnable, this refers to the Runnable, so it is the event source the action
     * receives.
     */
    private void fireAction(final Action action, final MouseEvent e) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                action.actionPerformed(new ActionEvent(this, e.getID(), "click")); //NOI18N
            }
        });
    }
    
    /**
     * Turns text antialiasing on only while the label paints, then restores the previous hint so
     * later painting on the same Graphics is unaffected.
     */
    @Override
    protected final void paintComponent(Graphics g) {
        Graphics2D graphics = (Graphics2D)g;
        Object oldHint = graphics.getRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING);
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        
        super.paintComponent(graphics);
        
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, oldHint);
    }    
}
