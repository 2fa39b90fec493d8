/*
 * Menu item that paints its primary action normally and draws a row of small secondary-action
 * icons right-aligned near its top edge. Mouse moves hit-test that row to switch to a hand cursor.
 * A left press on an icon marks it pressed and repaints it one pixel offset, and the next left
 * release or click runs that action later on the event queue instead of the item's own action. The
 * preferred width grows by the icon row so it has room beside the text, and text is painted with
 * antialiasing on.
 */
package com.dalnono.elnero.transform.runner.actions;

import java.awt.Cursor;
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
    /**
     * Secondary actions in paint order; each must store an Image, not an Icon, under SMALL_ICON,
     * since getIcon casts to Image.
     */
    private Action[] _secondary;
    /**
     * _pressed holds the icon action under a left press until release; _hover only drives the
     * cursor.
     */
    private Action _pressed;
    private Action _hover;
    /**
     * Icons are 16-pixel squares with 2 pixels between them and a 2-pixel top inset.
     */
    private static final int ICON_WIDTH = 16;
    private static final int ICON_SPACING = 2;
    private static final int OFFSET_Y = 2;
    
    public MultiActionMenuItem(String text, String toolTip){
        super(text);
        setToolTipText(toolTip);
        _secondary = new Action[0];
    }
    
    /**
     * The first action becomes the primary and the rest are copied into the secondary row.
     * getFirst runs before the copy, so an empty array fails with IllegalArgumentException, while
     * a single action gives an empty row.
     */
    public MultiActionMenuItem(Action... actions) {
        super(getFirst(actions));
        _secondary = Arrays.copyOfRange(actions, 1, actions.length);
    }

    /**
     * The given array is kept itself, not copied, so later changes to it show at the next paint or
     * hit test; it must not be null.
     */
    public MultiActionMenuItem(Action primary, Action[] secondary) {
        super(primary);
        _secondary = secondary;
    }
    
    private static Action getFirst(Action[] actions){
        if(actions.length > 0){
            return actions[0];
        }
        throw new IllegalArgumentException("At least one action needs to be specified.");
    }
    
    private static String createHtml(String name, String description){
        StringBuilder html = new StringBuilder();
        html.append("<html>");
        html.append("<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\">");
        html.append("<tr><td>");
        html.append("<font color=\"#434A73\">").append(name).append("</font>");
        html.append("</td></tr>");
        html.append("<tr><td>");
        html.append("<font size=\"2\" color=\"#8F94AF\">").append(description).append("</font>");
        html.append("</td></tr>");
        html.append("</table>");
        html.append("</html>");
        
        return html.toString();
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension size = super.getPreferredSize();
        
        // Example: three secondary actions need 3*16 + 2*2 = 52 pixels; none need 0, because max
        // clamps the gap count at zero.
        int icons = _secondary.length*ICON_WIDTH + Math.max(_secondary.length-1, 0)*ICON_SPACING;
        int width = size.width + icons;
        int height = size.height;
        
        return new Dimension(width, height);
    }
    
    @Override
    public void paint(Graphics graphics) {
        // Icons are drawn after the normal item painting so they sit on top of it.
        super.paint(graphics);
        
        int x = calcButtonsRect().x;
        for(int i = 0; i < _secondary.length; i++){
            Action act = _secondary[i];
            // A pressed icon is drawn one pixel right and down so it looks pushed in.
            int dOffset = _pressed == act ? 1 : 0;
            graphics.drawImage(getIcon(act), x+dOffset, OFFSET_Y+dOffset, null);
            x += ICON_WIDTH + ICON_SPACING;   
        }
    }
    
    private static Image getIcon(Action action){
        return (Image) action.getValue(Action.SMALL_ICON);
    }

    /**
     * The row is anchored to the current width, so it follows the item's actual size. Example:
     * width 200 with three icons gives x 148 to 199 and y 2 to 17.
     */
    private Rectangle calcButtonsRect() {
        int width = _secondary.length*ICON_WIDTH + Math.max(_secondary.length-1, 0)*ICON_SPACING;
        return new Rectangle(getWidth()-width, OFFSET_Y, width, ICON_WIDTH);
    }
    
    /**
     * Returns the icon under the point, or null, and the gaps count as misses. Example with the
     * row at x 148: x 170 passes the first icon (148 to 163) and the gap (164 and 165) and lands
     * in the second (166 to 181).
     */
    private Action hitTest(Point point){
        Rectangle rect = calcButtonsRect();
        int x = rect.x;
        
        if(rect.contains(point)){
            for(int i = 0; i < _secondary.length; i++){
                if(point.x >= x && point.x < x+ICON_WIDTH){
                    return _secondary[i];
                }
                x += ICON_WIDTH + ICON_SPACING;
            }
        }
        
        return null;
    }
    
    private void fireMouseEntered(){
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }
    
    private void fireMouseExited(){
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
    
    /**
     * The cursor changes only when the hovered action changes, not on every move.
     */
    private void setHover(Action action){
        if(action != _hover){
            _hover = action;
            if(_hover != null){
                fireMouseEntered();
            }else{
                fireMouseExited();
            }
        }
    }
    
    private void setPressed(Action action){
        if(action != _pressed){
            _pressed = action;
            repaint();
        }
    }

    @Override
    protected void processMouseMotionEvent(MouseEvent e) {
        // Hover tracking runs first, and the default handling still receives every motion event.
        if(e.getID() == MouseEvent.MOUSE_MOVED){
            setHover(hitTest(e.getPoint()));
        }
        super.processMouseMotionEvent(e);
    }

    @Override
    protected void processMouseEvent(MouseEvent e) {
        // A left release or click after pressing an icon runs that icon's action and is not passed
        // on, so the item's primary action does not fire for it.
        if(_pressed != null && 
                (e.getID() == MouseEvent.MOUSE_RELEASED || e.getID() == MouseEvent.MOUSE_CLICKED) && 
                e.getButton() == MouseEvent.BUTTON1){
            Action action = _pressed;
            setPressed(null);
            fireAction(action, e);
        }else if(e.getID() == MouseEvent.MOUSE_PRESSED && e.getButton() == MouseEvent.BUTTON1){
            setPressed(hitTest(e.getPoint()));
        }else{
            super.processMouseEvent(e);
        }
    }
    
    private void fireAction(final Action action, final MouseEvent e) {
        // invokeLater runs the action after dispatch of the current mouse event has finished.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                ActionEvent ae = new ActionEvent(this, e.getID(), "click");
                action.actionPerformed(ae);
            }
        });
    }

    @Override
    protected final void paintComponent(Graphics g) {
        Graphics2D g2D = (Graphics2D) g;
        
        // The previous text antialiasing hint is saved and restored afterwards, so the shared
        // Graphics is left unchanged for later painting.
        Object val = g2D.getRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING);
        g2D.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        
        super.paintComponent(g2D);
        
        g2D.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, val);
    }

}
