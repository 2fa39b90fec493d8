/*
 * A menu item that runs a primary action when chosen and shows secondary actions as small
 * clickable icons flush against its right edge. It mirrors MultiActionMenu: the preferred width
 * grows to fit the icon row, paint draws the icons over the item, and mouse moves switch the
 * cursor over an icon. A left press on an icon followed by a release or click runs that action on
 * a later event-thread turn instead of triggering the item.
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
import java.util.Arrays;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

public class MultiActionMenuItem extends JMenuItem {
    private Action[] _secondary;
    private Action _pressed;
    private Action _hover;

    private static final int ICON_WIDTH = IconSize.TINY.getSize();
    private static final int ICON_SPACING = 2;
    private static final int OFFSET_Y = 2;

    /**
     * An item with a label and tooltip but no action and no secondary icons.
     */
    public MultiActionMenuItem(String title, String description){
        super(title);
        _secondary = new Action[0];
        setToolTipText(description);
    }

    /**
     * The first action is the primary one and the rest become icons. One action gives no icons,
     * and none throws IllegalArgumentException before the superclass is built, because getFirst
     * runs inside the super call.
     */
    public MultiActionMenuItem(Action... actions) {
        super(getFirst(actions));
        _secondary = Arrays.copyOfRange(actions, 1, actions.length);
    }

    /**
     * Keeps the given array itself rather than a copy, so later changes to that array show in this
     * item.
     */
    public MultiActionMenuItem(Action primary, Action[] secondary) {
        super(primary);
        _secondary = secondary;
    }

    private static Action getFirst(Action[] actions) {
        if(actions.length > 0){
            return actions[0];
        }else{
            throw new IllegalArgumentException("At least one action needs to be specified."); //NOI18N
        }
    }
    
    /**
     * Builds a two-row HTML label with the name above a smaller, lighter description; both strings
     * are inserted as they are.
     */
    private static String createHtml(String name, String description) {
        String label =  "<html>" +  //NOI18N
            "<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\">" + //NOI18N
                "<tr><td>" + //NOI18N
                    "<font color=\"#434A73\">" + //NOI18N
                        name + 
                    "</font>" + //NOI18N
                "</td></tr>" + //NOI18N
                "<tr><td>" + //NOI18N
                    "<font size=\"2\" color=\"#8F94AF\">" + //NOI18N
                        description +
                    "</font>" + //NOI18N
                "</td></tr>" + //NOI18N
            "</table>" + //NOI18N
        "</html>"; //NOI18N
        
        return label;
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        // With three icons of size W the item widens by 3W + 4: the icons plus two 2-pixel gaps.
        return new Dimension(d.width + _secondary.length * ICON_WIDTH + Math.max(_secondary.length - 1, 0)*ICON_SPACING, d.height);
    }
    
    @Override
    public void paint(Graphics g) {
        super.paint(g);
        
        Rectangle buttons = calcButtonsRect();
        int x = buttons.x;
        for(int i = 0; i < _secondary.length; i++){
            Action action = _secondary[i];
            // The pressed icon shifts one pixel right and down as press feedback.
            int pressed = _pressed == action ? 1 : 0;
            g.drawImage(getIcon(action), x+pressed, OFFSET_Y+pressed, null);
            x += ICON_WIDTH+ICON_SPACING;
        }
    }

    private static Image getIcon(Action action) {
        return (Image) action.getValue(Action.SMALL_ICON);
    }

    /**
     * Unlike MultiActionMenu, the row ends exactly at the right edge with no horizontal offset, 2
     * pixels from the top.
     */
    private Rectangle calcButtonsRect() {
        int width = _secondary.length * ICON_WIDTH + Math.max(_secondary.length - 1, 0)*ICON_SPACING;
        return new Rectangle(getWidth() - width, OFFSET_Y, width, ICON_WIDTH);
    }

    private Action hitTest(Point point) {
        Rectangle buttons = calcButtonsRect();
        
        int x = buttons.x;
        if(buttons.contains(point)){
            for(int i = 0; i < _secondary.length; i++){
                // Gaps between icons match nothing, so a press there records null.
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

    /**
     * Only transitions between icons and empty space change the cursor, so repeated moves over the
     * same icon do nothing.
     */
    private void setHover(Action action) {
        if(action != _hover){
            _hover = action;
            if(action != null)
                fireMouseEntered();
            else
                fireMouseExited();
        }
    }
    
    /**
     * Repaints only when the pressed action changes, which redraws the one-pixel shift.
     */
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
     * activating the item. Every left press is consumed as well. A press that missed the icons
     * records null, so its release falls through to the superclass.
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
     * Enables text antialiasing only while the label paints and restores the previous hint
     * afterwards, so other painting on the shared Graphics keeps its setting.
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
