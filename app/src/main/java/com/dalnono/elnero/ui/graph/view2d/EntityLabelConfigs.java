/*
 * Lazily registers four named label configurations (notes, bookmark, pin and editable notes) with
 * the factory obtained from gB, and holds the painting and sizing code behind them. On its first
 * call, each synchronized getter fills the map returned by factory.B() so that X._C and X._I both
 * point at one config instance, then passes the name and map to factory.A. After that it keeps
 * returning the same name string, so a getter must have run before its name is used with that
 * factory. Three configs share HoveredScaledConfig, which draws at one tenth scale. The editable
 * notes config draws a box with a pointer toward its node and a close cross, whose position the
 * static getNotesClose helpers also expose.
 */
package com.dalnono.elnero.ui.graph.view2d;

import com.dalnono.elnero.bookmarks.ui.BookmarkFactory;
import com.dalnono.elnero.util.ui.GraphicsUtils;
import com.dalnono.elnero.util.ui.fonts.FontFallbackStringPainter;
import com.dalnono.elnero.util.ui.laf.Colors;
import com.dalnono.elnero.util.ui.laf.ElneroLAF;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;

import dalrarel.A.A.Y;
import dalrarel.A.I.K;
import dalrarel.A.J.BA;
import dalrarel.A.J.SA;
import dalrarel.A.J.X;
import dalrarel.A.J.ZA;
import dalrarel.A.J.gB;

public class EntityLabelConfigs {
    /**
     * Read once when the class loads; only the note close button colour is taken from it.
     */
    private static final UIDefaults LAF = ElneroLAF.getLookAndFeelDefaults();
    
    /**
     * Each name stays null until its getter has registered the config; afterwards the non-null
     * value acts as the registered flag, so registration runs at most once per class load.
     */
    private static String _notesLabelConfig;
    private static String _bookmarkLabelConfig;
    private static String _pinLabelConfig;
    private static String _notesEditLabelConfig;

    private EntityLabelConfigs(){
    }
    
    /**
     * The synchronized modifier stops two threads from both seeing null and registering the config
     * twice.
     */
    public static synchronized String getNotesLabelConfig(){
        if(_notesLabelConfig == null){
            _notesLabelConfig = "Notes";
            X._A factory = gB.getFactory();
            Map implementationsMap = factory.B();
            Object impl = new NotesConfig();
            // Storing the same object under both keys makes one instance serve both roles, so any
            // state it keeps is shared across them.
            implementationsMap.put(X._C.class, impl);
            implementationsMap.put(X._I.class, impl);
            factory.A(_notesLabelConfig, implementationsMap);
        }
        return _notesLabelConfig;
    }
    
    
    public static synchronized String getBookmarkLabelConfig(){
        if(_bookmarkLabelConfig == null){
            _bookmarkLabelConfig = "Bookmark";
            X._A factory = gB.getFactory();
            Map implementationsMap = factory.B();
            Object impl = new BookmarkConfig();
            implementationsMap.put(X._C.class, impl);
            implementationsMap.put(X._I.class, impl);
            factory.A(_bookmarkLabelConfig, implementationsMap);
        }
        return _bookmarkLabelConfig;
    }
    
    
    public static synchronized String getPinLabelConfig(){
        if(_pinLabelConfig == null){
            _pinLabelConfig = "Pin";
            X._A factory = gB.getFactory();
            Map implementationsMap = factory.B();
            Object impl = new PinConfig();
            implementationsMap.put(X._C.class, impl);
            implementationsMap.put(X._I.class, impl);
            factory.A(_pinLabelConfig, implementationsMap);
        }
        return _pinLabelConfig;
    }
    
    public static synchronized String getNotesEditLabelConfig(){
        if(_notesEditLabelConfig == null){
            _notesEditLabelConfig = "NotesEdit";
            X._A factory = gB.getFactory();
            Map implementationsMap = factory.B();
            Object impl = new NotesEditConfig();
            implementationsMap.put(X._C.class, impl);
            implementationsMap.put(X._I.class, impl);
            factory.A(_notesEditLabelConfig, implementationsMap);
        }
        return _notesEditLabelConfig;
    }
    
    
    /**
     * Subclasses draw in a space scaled by 0.1, so paintScaled receives ten times the on-screen
     * size; for example, a box 12 wide and 14 high arrives as w=120 and h=140. Integer coordinates
     * in that space then step in tenths of a screen unit.
     */
    private static abstract class HoveredScaledConfig extends ZA{
        protected abstract void paintScaled(X ylabel, Graphics2D g2D, double w, double h);
        
        public void paintBox(X ylabel, Graphics2D g2D, double xPos, double yPos, double width, double height) {
            AffineTransform oldTransform = g2D.getTransform();
            double scale = 0.1f;
            g2D.scale(scale, scale);
            // Dividing position and size by the scale makes them land on the same screen spot
            // after scale(0.1); translate then puts (0,0) at the box's top-left corner for
            // paintScaled.
            double x = xPos / scale;
            double y = yPos / scale;
            double w = width / scale;
            double h = height / scale;
            g2D.translate(x, y);
            this.paintScaled(ylabel, g2D, w, h);
            // Restoring the saved transform undoes both the scale and the translate, so later
            // painting on g2D is unaffected.
            g2D.setTransform(oldTransform);
        }
        
        protected boolean isHovered(X ylabel){
            return NodeLabelUtils.isHover(ylabel);
        }
    }
    
    /**
     * Places the cross 16 units in from the right edge (5 + 6 + 5); for a label 100 wide it starts
     * at x=84 and, being 5 wide, ends at 89.
     */
    public static double getNotesCloseX(X label){
        return label.getWidth() - 5 - 6 - 5;
    }
    
    public static double getNotesCloseY(X label){
        return 5;
    }
    
    /**
     * The rectangle is relative to the label's own top-left corner, not to graph coordinates.
     */
    public static Rectangle2D.Double getNotesCloseRect(X label){
        return new Rectangle2D.Double(getNotesCloseX(label), getNotesCloseY(label), 5, 5);
    }
    
    /**
     * Draws a page icon with a folded top-right corner at a fixed 12x17 content size.
     */
    private static class NotesConfig extends HoveredScaledConfig {
        @Override
        public void paintBox(X ylabel, Graphics2D g2D, double xPos, double yPos, double width, double height) {
            // Rounding the position up and the size down keeps the icon on whole pixels; x=10.3
            // with width 12 becomes x=11 with width 11.
            xPos = Math.ceil(xPos);
            yPos = Math.ceil(yPos);
            width = Math.floor(width - 1);
            height = Math.floor(height - 3);
            super.paintBox(ylabel, g2D, xPos, yPos, width, height);
        }
        
        @Override
        protected void paintScaled(X ylabel, Graphics2D g2D, double w, double h){
            Color color = ylabel.getBackgroundColor();
            Color brightColor = Colors.getQuarkXPressShade(color, 80);
            Color darkColor = new Color(50, 50, 50, color.getAlpha());
            // corner is half the scaled width; with w=110 the outline runs through (107,55) and
            // (55,3), so the fold cuts off the top-right triangle.
            int corner = (int)w / 2;
            int margin = 3;
            int[] xPoints = new int[] { margin, margin, (int)(w - margin), (int)(w - margin), corner, margin };
            int[] yPoints = new int[] { margin, (int)(h - margin), (int)(h - margin), corner, margin, margin };
            // When hovered, the icon is filled with the label's own background colour; otherwise
            // it uses the lighter shade derived from that colour.
            if (this.isHovered(ylabel)) {
                g2D.setColor(color);
            }
            else {
                g2D.setPaint(brightColor);
            }
            g2D.fillPolygon(xPoints, yPoints, xPoints.length);
            if (this.isHovered(ylabel)) {
                // Stroke widths are in scaled units, so at zoom 1 a width of 5.0 is about half a
                // screen unit and 2.0 about a fifth; the constants 1, 1 are CAP_ROUND and
                // JOIN_ROUND.
                g2D.setStroke(new BasicStroke(5.0f, 1, 1));
                g2D.setColor(Color.BLACK);
            }
            else {
                g2D.setStroke(new BasicStroke(2.0f, 1, 1));
                g2D.setColor(darkColor);
            }
            g2D.drawPolygon(xPoints, yPoints, xPoints.length);
            // These two lines draw the inner crease of the fold: down from the top edge to
            // (corner, corner), then across to the right edge.
            g2D.drawLine(corner, margin, corner, corner);
            g2D.drawLine(corner, corner, (int)(w - margin), corner);
        }
        
        public void calculateContentSize(X ylabel, FontRenderContext frc){
            ylabel.setContentSize(12, 17);
        }
    }
    
    /**
     * Fills the whole scaled box with the bookmark shape, coloured by BookmarkFactory for the
     * label's bookmark, at a fixed 17x18 size.
     */
    private static class BookmarkConfig extends HoveredScaledConfig {
        @Override
        protected void paintScaled(X ylabel, Graphics2D g2D, double w, double h){            
            BookmarkFactory factory = BookmarkFactory.getDefault();
            Color color = factory.getColor(NodeLabelUtils.getBookmark(ylabel));
            
            boolean isHovered = isHovered(ylabel);
            GraphicsUtils.drawBookMark(g2D, 0, 0, (int) w, (int) h, color, isHovered);
        }
        
        public void calculateContentSize(X ylabel, FontRenderContext frc){
            ylabel.setContentSize(17, 18);
        }
    }
    
    /**
     * Only the width is passed to drawPin, which matches the square 16x16 content size.
     */
    private static class PinConfig extends HoveredScaledConfig {
        @Override
        protected void paintScaled(X ylabel, Graphics2D g2D, double w, double h){
            boolean pinned = PinUtils.isPinned(ylabel);
            boolean isHovered = this.isHovered(ylabel);
            GraphicsUtils.drawPin(g2D, 0, 0, w, pinned, isHovered, false);
        }
        
        public void calculateContentSize(X ylabel, FontRenderContext frc){
            ylabel.setContentSize(16, 16);
        }
    }
    
    /**
     * Paints an editable note: a rectangle joined to a triangular pointer toward its node, a
     * header strip in the bookmark colour, an outline and a close cross. It recomputes its content
     * size from the text after zoom changes, or when visibility and size disagree.
     */
    private static class NotesEditConfig extends ZA{
        private static final boolean OLD_PAINTING = false;
        /**
         * _oldScale holds the zoom from the last paint. _updateSizes stays true from a zoom change
         * until the queued Swing task clears it, so every label painted by this instance in
         * between recomputes its size.
         */
        private double _oldScale = 0;
        private boolean _updateSizes = false;
        
        public NotesEditConfig(){
        }
        
        public void paintBox(X label, Graphics2D g2D, double xPos, double yPos, double width, double height) {
            // The box is inset by one unit, rounded up, and shrunk by 8, rounded down; xPos 10.2
            // with width 100 gives x=12 and w=92.
            double x = Math.ceil(xPos + 1);
            double y = Math.ceil(yPos + 1);
            double w = Math.floor(width - 5 - 3);
            double h = Math.floor(height - 5 - 3);
            
            Shape shape = new Rectangle2D.Double(x, y, w, h);
            
            double cx = x + w * 0.5;
            double cy = y + h * 0.5;
            // Only gB labels have a node to point at; any other label keeps the plain rectangle.
            if(label instanceof gB){
                BA labelRealizer = ((gB) label).getRealizer();
                Y node = ((gB) label).getNode();
                SA graph2D = (SA) node.H();

                BA nodeRealizer = graph2D.f(node);
                double tx = graph2D.S(node);
                double ty = graph2D.O(node);

                // If the box centre is outside the node realizer, the tip moves to the point that
                // findIntersection finds between (tx, ty) and the centre. It is then pulled back
                // 10 units along the line from the label realizer's centre to the box centre. The
                // l0 > 0 test avoids dividing by zero when those centres coincide.
                if(!nodeRealizer.contains(cx, cy)){
                    double dirX = cx - labelRealizer.getCenterX();
                    double dirY = cy - labelRealizer.getCenterY();
                    
                    Point2D result = new Point2D.Double();
                    nodeRealizer.findIntersection(tx, ty, cx, cy, result);
                    double l0 = Math.sqrt(dirX*dirX + dirY*dirY);
                    if(l0 > 0){
                        double d = 10;
                        tx = result.getX() - (d * dirX / l0);
                        ty = result.getY() - (d * dirY / l0);
                    }
                }
                double dx = cx - tx;
                double dy = cy - ty;

                // The triangle's base points are offset perpendicular to (dx, dy) by a quarter of
                // the smaller side. With the tip at (0,0), the centre at (100,0) and w=h=40, size
                // is 10 and the base points are (100,-10) and (100,10). When l is 0, no pointer is
                // added.
                final double l = Math.sqrt(dx*dx + dy*dy);
                if(l > 0){
                    double size = Math.min(w, h) * 0.25f;

                    GeneralPath p = new GeneralPath();
                    p.moveTo((float)tx, (float)ty);
                    p.lineTo((float)(cx + dy * size / l), (float)(cy - dx * size / l));
                    p.lineTo((float)(cx - dy * size / l), (float)(cy + dx * size / l));
                    p.closePath();
                    
                    // The Area union makes box and pointer one outline, so fill and draw show no
                    // seam between them.
                    Area area = new Area(shape);
                    area.add(new Area(p));

                    shape = area;
                }
            }
            
            
            g2D.setStroke(new BasicStroke(1.0f, 1, 1));
            // The fill and the header strip are drawn only when the bookmark lookup gives a
            // colour: the body uses the label background, and the top 10 units use the bookmark
            // colour.
            Color backgroundColor = BookmarkFactory.getDefault().getColor(NodeLabelUtils.getBookmark(label));
            if (backgroundColor != null) {
                g2D.setColor(label.getBackgroundColor());
                g2D.fill(shape);

                g2D.setColor(backgroundColor);
                g2D.fillRect((int)x, (int)y, (int)w, 10);
            }

            Color lineColor = label.getLineColor();
            if (lineColor != null){
                g2D.setColor(lineColor);
                g2D.draw(shape);
            }
            
            g2D.setColor(LAF.getColor("note-close-button-color"));
            // The close rectangle is label-relative, so g2D is shifted to (xPos, yPos) while the
            // two diagonals of the cross are drawn, then shifted back.
            g2D.translate(xPos, yPos);
            Rectangle2D.Double notesCloseRect = getNotesCloseRect(label);
            g2D.drawLine((int)notesCloseRect.x, (int)notesCloseRect.y, (int)(notesCloseRect.x + notesCloseRect.width), (int)(notesCloseRect.y + notesCloseRect.height));
            g2D.drawLine((int)(notesCloseRect.x + notesCloseRect.width), (int)notesCloseRect.y, (int)(notesCloseRect.x), (int)(notesCloseRect.y + notesCloseRect.height));
            g2D.translate(-xPos, -yPos);
        }
        
        /**
         * Text starts 10 units inside the box, and the font size is added to y because the painter
         * takes a baseline position.
         */
        public void paintContent(X ylabel, Graphics2D g2D, double x, double y, double width, double height){
            if(ylabel.isVisible()){
                this.paintBox(ylabel, g2D, x, y, width, height);
                x += 10;
                y += 10;
                width = width - 20 - 5;
                height = height - 20 - 5;

                String text = ylabel.getText();
                Font preferredFont = ylabel.getFont();
                Color textColor = ylabel.getTextColor();
                FontFallbackStringPainter.paint(g2D, text, preferredFont, textColor, (float)x, (float)y + preferredFont.getSize2D(), false);
            }
        }
        
        /**
         * Checking _updateSizes before queuing ensures at most one reset task is pending at a
         * time, however many zoom changes arrive.
         */
        public void paint(X ylabel, Graphics2D g2D) {
            double scaleX = GraphicsUtils.getZoom(g2D);
            if(scaleX != _oldScale){
                _oldScale = scaleX;
                if(!_updateSizes){
                    _updateSizes = true;
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            _updateSizes = false;
                        }
                    });
                }
            }
            
            if (_updateSizes || mustUpdateSize(ylabel)) {
                this.calculateContentSize(ylabel, g2D.getFontRenderContext());
            }
            K bounds = ylabel.getBox().A();
            this.paintContent(ylabel, g2D, bounds.ú, bounds.ü, bounds.ù, bounds.ø);
        }

        public void calculateContentSize(X ylabel, FontRenderContext frc){
            try{
                ylabel.getContentBox();
            }
            catch(Exception e){}
            
            // The 25 units of padding are added to the measured text; text measuring 80x14 gives a
            // content size of 105x39. A hidden label shrinks to 1x1.
            int extra = 25;
            if (ylabel.isVisible()) {
                Rectangle2D size = NodeLabelUtils.calculateFontFallbackSize(ylabel, frc);
                ylabel.setContentSize(size.getWidth() + extra, size.getHeight() + extra);
            }
            else {
                ylabel.setContentSize(1, 1);
            }
        }
        
        /**
         * True when height and visibility disagree: the label is visible but still under 2 high
         * (the 1x1 hidden size), or hidden but taller than 1. && binds tighter than ||, so each
         * visibility test pairs with its own height test.
         */
        private boolean mustUpdateSize(X ylabel){
            return ylabel.isVisible() && ylabel.getContentHeight() < 2 || 
                  !ylabel.isVisible() && ylabel.getContentHeight() > 1;
        }
    }
}
