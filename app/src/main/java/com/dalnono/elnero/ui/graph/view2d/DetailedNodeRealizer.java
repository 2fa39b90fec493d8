/*
 * Builds the realizers that draw entity nodes in the 2D graph view, each with a value label and
 * three added overlay labels: a notes icon, a bookmark star and a notes edit box. create sets a
 * configuration, adds the labels and then sizes the node. updateSize recomputes the node size
 * first, because the notes and bookmark offsets are derived from it. The label painters are
 * registered once per class under static configuration names and shared by every realizer. The
 * inner EntiyNodeRealizer calls back into this factory when its text, notes, note visibility or
 * bookmark changes.
 */
package com.dalnono.elnero.ui.graph.view2d;

import com.dalnono.elnero.ui.graph.BookmarkFactory;
import com.dalnono.elnero.util.ColorUtilities;
import com.dalnono.elnero.util.StringUtilities;
import com.dalnono.elnero.util.ui.GraphicsUtils;
import com.dalnono.elnero.util.ui.laf.ElneroLAF;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Map;

import org.jdesktop.swingx.color.ColorUtil;

import dalrarel.A.A.Y;
import dalrarel.A.J.BA;
import dalrarel.A.J.HA;
import dalrarel.A.J.SA;
import dalrarel.A.J.X;
import dalrarel.A.J.ZA;
import dalrarel.A.J.gB;

/**
 * Produces entity node realizers with notes and bookmark labels.
 */
public class DetailedNodeRealizer {

    public static final String DEFAULT_NOTE = "(Click here to add notes)";
    
    /**
     * Pixel sizes used for layout. The image is assumed to be centred in the node, so the label
     * offsets below are measured from the node centre minus IMAGE_SIZE/2.
     */
    public static final int IMAGE_SIZE = 48;
    public static final int LEFT_LABEL_SIZE = 16;
    public static final int RIGHT_LABEL_SIZE = 16;
    public static final int IMAGE_MARGIN_X = 3;
    public static final int IMAGE_MARGIN_Y = 3;
    public static final int LABEL_MARGIN = 4;
    protected static final int BOOKMARK_MARGIN_X = 0;
    protected static final int BOOKMARK_MARGIN_Y = 0;
    protected static final int BOOKMARK_LABEL_WIDTH = 14;
    protected static final int BOOKMARK_LABEL_HEIGHT = 14;
    protected static final int NOTES_MARGIN_X = 2;
    protected static final int NOTES_MARGIN_Y = 16;
    protected static final int NOTES_LABEL_WIDTH = 10;
    protected static final int NOTES_LABEL_HEIGHT = 14;
    
    /**
     * Indices passed to getLabel(int). They only hold because createLabels adds the notes,
     * bookmark and notes edit labels in that order.
     */
    public static final int LABEL_BOTTOM = 0;
    public static final int LABEL_NOTES = 1;
    public static final int LABEL_BOOKMARK = 2;
    public static final int LABEL_NOTES_EDIT = 3;
    
    /**
     * Set from look-and-feel keys in the static block. Shadow colours carry their own alpha.
     */
    public static final Color NOTES_SHADOW_COLOR_NORMAL;
    public static final Color NOTES_SHADOW_COLOR_HOVER;
    public static final Color NOTES_CLOSE_COLOR;
    public static final int NOTES_SHADOW_SIZE = 5;
    public static final int NOTES_TEXT_MARGIN = 10;
    public static final int NOTES_CLOSE_SIZE = 5;
    public static final int NOTES_CLOSE_MARGIN_X = 11;
    public static final int NOTES_CLOSE_MARGIN_y = 4;
    
    /**
     * Configuration names, filled lazily. A non-null value also marks that the painters have been
     * registered with the factory.
     */
    private static String _nodeRealizerConfig;
    private static String _notesLabelConfig;
    private static String _bookmarkLabelConfig;
    private static String _notesEditLabelConfig;
    
    private static final Color NOTES_LABEL_COLOR;
    private static final Color NOTES_LABEL_COLOR_EMPTY;

    static {
        // Runs once at class load, so look-and-feel values read later are not picked up by these
        // constants.
        ElneroLAF.Safe laf = new ElneroLAF.Safe();
        NOTES_SHADOW_COLOR_NORMAL = ColorUtil.setAlpha(laf.getColor("note-shadow-color"), laf.getInt("note-shadow-alpha"));
        NOTES_SHADOW_COLOR_HOVER = ColorUtil.setAlpha(laf.getColor("note-shadow-hover-color"), laf.getInt("note-shadow-hover-alpha"));
        NOTES_LABEL_COLOR = laf.getColor("note-overlay-color");
        NOTES_LABEL_COLOR_EMPTY = ColorUtil.setAlpha(laf.getColor("note-overlay-empty-color"), laf.getInt("note-overlay-empty-aplha"));
        NOTES_CLOSE_COLOR = laf.getColor("note-close-button-color");
    }

    public HA create() {
        return create(getDefaultConfig());
    }
    
    /**
     * The steps run in a fixed order. Labels must exist before updateSize, which looks the notes
     * and bookmark labels up by index.
     */
    public HA create(String config) {
        HA detailedNR = new EntiyNodeRealizer();
        detailedNR.setConfiguration(config);
        createLabels(detailedNR);
        updateSize(detailedNR);
        return detailedNR;
    }
    
    /**
     * Node size comes first because the notes and bookmark offsets are computed from the new width
     * and height.
     */
    public void updateSize(BA detailedNR) {
        updateSizeNode(detailedNR);
        updateSizeNotes(detailedNR);
        updateSizeBookmark(detailedNR);
    }
    
    protected void updateSizeNode(BA detailedNR) {
        //Update node size
        double minHeight = 51;
        // Example with a visible 100x12 label: height = 51 + 2*(3 + 12) = 81, and width = max(51 +
        // 16 + 16 + 6, 100 + 4) = max(89, 104) = 104.
        double minWidth = 51;
        double labelXMargin = 4;
        double labelYMargin = 3;
        double height = minHeight;
        double width = minWidth;
        
        gB label = detailedNR.getLabel();
        label.calculateSize();
        if(label.isVisible()) {
            // The label height and margin are added twice, so the grown area stays symmetric about
            // the centre.
            height += 2*(labelYMargin + label.getHeight());
        }
        
        width += LEFT_LABEL_SIZE + RIGHT_LABEL_SIZE + 2*IMAGE_MARGIN_X;
        if(label.isVisible()) {
            width = Math.max(width, label.getWidth() + labelXMargin);
        }
        
        detailedNR.setSize(width, height);
    }
    
    protected void updateSizeNotes(BA detailedNR) {
        //Update notes label position
        double notesX;
        double notesY;
        double nodeW = detailedNR.getWidth();
        double nodeH = detailedNR.getHeight();
        gB notesLabel = detailedNR.getLabel(LABEL_NOTES);
        // IMAGE_SIZE/2 is integer division (24). For an 89x51 node, notesX = 44.5 + 24 - 2 - 10 =
        // 56.5 and notesY = 25.5 - 24 + 16 = 17.5.
        notesX = nodeW/2 + IMAGE_SIZE/2 - NOTES_MARGIN_X - NOTES_LABEL_WIDTH;
        notesY = nodeH/2 - IMAGE_SIZE/2 + NOTES_MARGIN_Y;
        notesLabel.setFreeOffset(notesX, notesY);
    }
    
    protected void updateSizeBookmark(BA detailedNR) {
        //Update bookmark label position
        double bookmarkX;
        double bookmarkY;
        double nodeW = detailedNR.getWidth();
        double nodeH = detailedNR.getHeight();
        gB bookmarkLabel = detailedNR.getLabel(LABEL_BOOKMARK);
        // For an 89x51 node, bookmarkX = 44.5 + 24 - 0 - 14 = 54.5 and bookmarkY = 1.5. This puts
        // the star above the notes icon at a similar x.
        bookmarkX = nodeW/2 + IMAGE_SIZE/2 - BOOKMARK_MARGIN_X - BOOKMARK_LABEL_WIDTH;
        bookmarkY = nodeH/2 - IMAGE_SIZE/2 + BOOKMARK_MARGIN_Y;
        bookmarkLabel.setFreeOffset(bookmarkX, bookmarkY);
    }

    /**
     * The configuration map from the factory gets the image and hot spot painters, then is
     * registered under a fixed name. Later calls just return that name.
     */
    protected String getDefaultConfig() {
        if (_nodeRealizerConfig == null) {
            _nodeRealizerConfig = "DefaultEntityNodeRealizer";
            
            final HA._P factory = HA.getFactory();
            Map detCfgMap = factory.A();
            
            EntityImagePainter imgPnt = new EntityImagePainter();
            RoundRectHotSpotPainter hsPnt = new RoundRectHotSpotPainter();
            
            detCfgMap.put(HA._L.class, imgPnt);
            detCfgMap.put(HA._S.class, hsPnt);
            
            factory.A(_nodeRealizerConfig, detCfgMap);
        }
        return _nodeRealizerConfig;
    }

    protected String getNotesLabelConfig() {
        if (_notesLabelConfig == null) {
            _notesLabelConfig = "Notes";
            
            final X._A factory = gB.getFactory();
            Map nodeLabelCfgMap = factory.B();
            NotesConfig n = new NotesConfig();
            // One NotesConfig instance is stored under both keys, so each painter hook reached
            // through either key shares that object.
            nodeLabelCfgMap.put(X._C.class, n);
            nodeLabelCfgMap.put(X._I.class, n);
            
            factory.A(_notesLabelConfig, nodeLabelCfgMap);
        }
        return _notesLabelConfig;
    }
    
    protected String getBookmarkLabelConfig() {
        if (_bookmarkLabelConfig == null) {
            _bookmarkLabelConfig = "Bookmark";
            
            final X._A factory = gB.getFactory();
            Map nodeLabelCfgMap = factory.B();
            BookmarkConfig b = new BookmarkConfig();
            nodeLabelCfgMap.put(X._C.class, b);
            nodeLabelCfgMap.put(X._I.class, b);
            
            factory.A(_bookmarkLabelConfig, nodeLabelCfgMap);
        }
        return _bookmarkLabelConfig;
    }

    protected String getNotesEditLabelConfig() {
        if (_notesEditLabelConfig == null) {
            _notesEditLabelConfig = "NotesEdit";
            
            final X._A factory = gB.getFactory();
            Map nodeLabelCfgMap = factory.B();
            NotesEditConfig n = new NotesEditConfig();
            nodeLabelCfgMap.put(X._C.class, n);
            nodeLabelCfgMap.put(X._I.class, n);
            
            factory.A(_notesEditLabelConfig, nodeLabelCfgMap);
        }
        return _notesEditLabelConfig;
    }
    
    /**
     * The add order fixes the label indices read back through the LABEL_* constants.
     */
    protected void createLabels(BA detailedNR) {
        createLabel(detailedNR);
        createNotesLabel(detailedNR);
        createBookmarkLabel(detailedNR);
        createNotesEditLabel(detailedNR);
    }
    
    /**
     * This reuses the realizer's existing label rather than adding one, and applies the font and
     * colour from the default NodeRealizerSettings.
     */
    protected gB createLabel(BA detailedNR) {
        gB valueLabel = detailedNR.getLabel();
        valueLabel.setModel((byte) 1);
        valueLabel.setPosition((byte) 101);
        
        NodeRealizerSettings nrSettings = NodeRealizerSettings.getDefault();
        valueLabel.setFont(nrSettings.getValueLabelFont());
        valueLabel.setTextColor(nrSettings.getValueLabelColor());
        
        return valueLabel;
    }

    protected gB createBookmarkLabel(BA detailedNR) {
        gB valueLabel = detailedNR.createNodeLabel();
        valueLabel.setModel((byte) 4);
        
        valueLabel.setConfiguration(getBookmarkLabelConfig());
        // Starts hidden. onBookmarkUpdated shows it once a non-null bookmark arrives, and never
        // hides it again.
        valueLabel.setVisible(false);
        
        detailedNR.addLabel(valueLabel);
        return valueLabel;
    }

    protected gB createNotesLabel(BA detailedNR) {
        gB valueLabel = detailedNR.createNodeLabel();
        valueLabel.setModel((byte) 4);
        valueLabel.setConfiguration(getNotesLabelConfig());
        // Starts with the empty-notes colour and hidden. onNotesUpdated switches the colour and
        // shows it when notes are non-empty.
        valueLabel.setBackgroundColor(NOTES_LABEL_COLOR_EMPTY);
        valueLabel.setVisible(false);
        detailedNR.addLabel(valueLabel);
        return valueLabel;
    }

    protected gB createNotesEditLabel(BA detailedNR) {
        gB valueLabel = detailedNR.createNodeLabel();
        // Uses a different model, position and alignment from the icon labels. Its outline colour
        // is the normal notes shadow colour, and its text colour is the close-button colour.
        valueLabel.setModel((byte) 5);
        valueLabel.setPosition((byte) 105);
        valueLabel.setConfiguration(getNotesEditLabelConfig());
        valueLabel.setVisible(false);
        valueLabel.setLineColor(NOTES_SHADOW_COLOR_NORMAL);
        valueLabel.setAlignment((byte) 0);
        valueLabel.setDistance(1);
        valueLabel.setTextColor(NOTES_CLOSE_COLOR);
        detailedNR.addLabel(valueLabel);
        return valueLabel;
    }
    
    /**
     * The close cross sits inside the top-right corner. For a label 200 wide, x = 200 - 5 - 11 =
     * 184. The parameter of getNotesCloseY is not read, so its y is always the shadow size.
     */
    public static double getNotesCloseX(X notesLabel) {
        return notesLabel.getWidth() - NOTES_SHADOW_SIZE - NOTES_CLOSE_MARGIN_X;
    }
    
    public static double getNotesCloseY(X notesLabel) {
        return NOTES_SHADOW_SIZE;
    }
    
    /**
     * Gives a 5x5 square in label-local coordinates. NotesEditConfig draws the cross inside it
     * after translating to the label origin.
     */
    public static Rectangle2D.Double getNotesCloseRect(X notesLabel) {
        return new Rectangle2D.Double(getNotesCloseX(notesLabel), getNotesCloseY(notesLabel), NOTES_CLOSE_SIZE, NOTES_CLOSE_SIZE);
    }
    
    private static class BookmarkConfig extends HoveredScaledConfig {
        private BookmarkConfig(){};
        
        /**
         * The background colour set by onBookmarkUpdated fills the star. The hovered flag is
         * passed for both highlight arguments.
         */
        protected void paintScaled(X label, Graphics2D graphics, int w, int h) {
            Color bg = label.getBackgroundColor();
            boolean highlight = isHovered(label);
            GraphicsUtils.drawShadedFatPentagram(graphics, 0, 0, w, h, bg, highlight, highlight);
        }
        
        /**
         * Fixed size, independent of text or font.
         */
        public void calculateContentSize(X label, FontRenderContext context) {
            label.setContentSize(BOOKMARK_LABEL_WIDTH, BOOKMARK_LABEL_HEIGHT);
        }
    }
    
    private static class NotesConfig extends HoveredScaledConfig {
        private NotesConfig(){};
        
        /**
         * x and y are rounded up, and the box is shrunk by 1 in width and 3 in height before the
         * scaled painting.
         */
        @Override
        public void paintBox(X label, Graphics2D graphics, double x, double y, double width, double height) {
            super.paintBox(label, graphics, Math.ceil(x), Math.ceil(y), Math.floor(width - 1), Math.floor(height - 3));
        }
        
        /**
         * Draws a page with a folded top-right corner in the tenfold space set up by
         * HoveredScaledConfig.
         */
        protected void paintScaled(X label, Graphics2D graphics, int w, int h) {
            final int SHADE_SIZE = 2;

            Color color = label.getBackgroundColor();
            Color lineColor = ColorUtilities.brighterTranslucent(color, 200, color.getAlpha());
            Color shadeColor = new Color(50, 50, 50, color.getAlpha());
            int margin = 3;
            int w2 = w / 2;
            
            // The cut corner is a square of side w/2. With w=90 and h=130, the polygon runs (3,3),
            // (3,127), (87,127), (87,45), (45,3) and back.
            int[] xp = new int[] { margin, margin, w - margin, w - margin, w2, margin };
            int[] yp = new int[] { margin, h - margin, h - margin, w2, margin, margin };
            
            // When hovered, the fill is solid. Otherwise it is a gradient from a brighter copy of
            // the colour at the top-left to the colour itself at the bottom-right.
            if(isHovered(label)) {
                graphics.setColor(color);
            }
            else {
                graphics.setPaint(new GradientPaint(0, 0, lineColor, w, h, color));
            }
            graphics.fillPolygon(xp, yp, xp.length);
            if(isHovered(label)) {
                graphics.setStroke(new BasicStroke(SHADE_SIZE + 3, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
                graphics.setColor(Color.black);
            } else {
                graphics.setStroke(new BasicStroke(SHADE_SIZE, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
                graphics.setColor(shadeColor);
            }
            graphics.drawPolygon(xp, yp, xp.length);
            // These two lines draw the fold edges from (w2, margin) down to (w2, w2) and across to
            // the right margin.
            graphics.drawLine(w2, margin, w2, w2);
            graphics.drawLine(w2, w2, w - margin, w2);
        }

        public void calculateContentSize(X label, FontRenderContext context) {
            label.setContentSize(NOTES_LABEL_WIDTH, NOTES_LABEL_HEIGHT);
        }
    }
    
    /**
     * Lets subclasses paint in integer coordinates about ten times finer than the label box, then
     * restores the caller's transform.
     */
    private static abstract class HoveredScaledConfig extends ZA {
        protected abstract void paintScaled(X label, Graphics2D graphics, int w, int h);
        
        public void paintBox(X label, Graphics2D graphics, double x, double y, double width, double height) {
            // The float 0.1f widened to double is slightly above 0.1, so dividing by it gives just
            // under ten times. A width of 10 truncates to 99.
            final double SCALE = 0.1f;
            
            AffineTransform at = graphics.getTransform();
            
            graphics.scale(SCALE, SCALE);
            int x2 = (int)(x / SCALE);
            int y2 = (int)(y / SCALE);
            int w = (int)(width / SCALE);
            int h = (int)(height / SCALE);
            // After the scale, this translation is in scaled units, so paintScaled draws from
            // (0,0) up to (w,h).
            graphics.translate(x2, y2);
            paintScaled(label, graphics, w, h);
            
            // Restoring the saved transform undoes both the scale and the translate, whatever
            // paintScaled changed.
            graphics.setTransform(at);
        }
        
        /**
         * Hover state is read from the label's user data. Anything that is not a Boolean,
         * including null, counts as not hovered.
         */
        protected boolean isHovered(X label) {
            boolean hovered = false;
            Object data = label.getUserData();
            if (data instanceof Boolean) {
                hovered = ((Boolean) data).booleanValue();
            }
            return hovered;
        }
    }
    
    /**
     * Paints the notes edit box: a white rectangle with a coloured top strip, a pointer toward the
     * node, an outline and a close cross. Its text is inset from the box.
     */
    private static class NotesEditConfig extends ZA {
        /**
         * These fields live on the single instance shared by every notes edit label, so they track
         * the last scale and label seen by any paint call.
         */
        private double _oldScale = 0;
        private long _hackTime = 0;
        private X _hackLabel = null;
        
        public void paintBox(X label, Graphics2D graphics, double x, double y, double width, double height) {
            final int THICKNESS = 1;
            final int SHADE_OFFSET = 3;
            double margin = THICKNESS;
            double highlightHeight = 10;
            
            // The box is inset by the stroke thickness and shrunk by shadow size plus shade offset
            // (5 + 3 = 8), leaving room on the right and bottom.
            double x2 = Math.ceil(x + margin);
            double y2 = Math.ceil(y + margin);
            
            double w = Math.floor(width - NOTES_SHADOW_SIZE - SHADE_OFFSET);
            double h = Math.floor(height - NOTES_SHADOW_SIZE - SHADE_OFFSET);
            
            Shape s = new Rectangle2D.Double(x2, y2, w, h);
            
            // (xc, yc) is the box centre. The pointer triangle's base passes through it.
            double xc = x2 + 0.5*w;
            double yc = y2 + 0.5*h;
            if(label instanceof gB) {
                BA nr = ((gB)label).getRealizer();
                Y node = ((gB)label).getNode();
                SA rg = (SA) node.H();
                BA r = rg.f(node);
                double x0 = rg.S(node);
                double y0 = rg.O(node);

                // Only when the box centre lies outside r is the tip moved from (rg.S(node),
                // rg.O(node)). It goes to the intersection found on r, then 10 units back along
                // the direction from nr's centre to the box centre.
                if(!r.contains(xc, yc)) {
                    double xcn = xc - nr.getCenterX();
                    double ycn = yc - nr.getCenterY();
                    
                    Point2D intersection = new Point2D.Double();
                    r.findIntersection(x0, y0, xc, yc, intersection);
                    
                    double onCenterToLabelD2 = Math.sqrt(xcn*xcn + ycn*ycn);
                    if(onCenterToLabelD2 > 0) {
                        double cornerShorten = 10;
                        x0 = intersection.getX() - cornerShorten*xcn/onCenterToLabelD2;
                        y0 = intersection.getY() - cornerShorten*ycn/onCenterToLabelD2;
                    }
                }
                //add a pointer triangle from p0 towards the label center
                double pln2 = Math.min(w, h);
                // The pointer's half-base is a quarter of the smaller box side. For a 100x60 box,
                // pln2 = 60, giving a 30-wide base perpendicular to the tip direction.
                double xcn = xc - x0;
                double ycn = yc - y0;
                double nl = Math.sqrt(xcn*xcn + ycn*ycn);
                // A zero length means the tip is at the centre. Then no direction exists, and only
                // the rectangle is drawn.
                if(nl > 0) {
                    double f = 1/4.0;
                    double nx = xcn*f*pln2/nl;
                    double ny = ycn*f*pln2/nl;
                    
                    GeneralPath gs = new GeneralPath();
                    gs.moveTo((float)x0, (float)y0);
                    // (ny, -nx) is the direction vector turned a quarter turn, so these two points
                    // lie on either side of the centre across the pointer axis.
                    gs.lineTo((float)(xc + ny), (float)(yc - nx));
                    gs.lineTo((float)(xc - ny), (float)(yc + nx));
                    gs.closePath();
                    
                    // Joining the rectangle and triangle into one Area makes the outline trace a
                    // single shape, with no line between them.
                    Area g = new Area(s);
                    g.add(new Area(gs));
                    s = g;
                }
            }
            
            graphics.setStroke(new BasicStroke(THICKNESS, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            
            // A null background skips both fills. Otherwise the body is white, and only a top
            // strip of highlightHeight (10) uses the background, which is the bookmark-dependent
            // note colour.
            Color backColor = label.getBackgroundColor();
            if (backColor != null) {
                graphics.setColor(Color.WHITE);
                graphics.fill(s);
                graphics.setColor(backColor);
                graphics.fillRect((int) x2, (int) y2, (int) w, (int) highlightHeight);
            }
            
            
            Color lineColor = label.getLineColor();
            if (lineColor != null) {
                graphics.setColor(lineColor);
                graphics.draw(s);
            }
            
            graphics.setColor(NOTES_CLOSE_COLOR);
            // getNotesCloseRect is in label-local coordinates, so the graphics are moved to the
            // label origin and moved back afterwards.
            graphics.translate(x, y);
            
            Rectangle2D.Double r = getNotesCloseRect(label);
            graphics.drawLine((int)r.x, (int)r.y, (int)(r.x + r.width), (int)(r.y + r.height));
            graphics.drawLine((int)(r.x + r.width), (int)r.y, (int)(r.x), (int)(r.y + r.height));
            
            graphics.translate(-x, -y);
        }


        
        /**
         * Text is inset by NOTES_TEXT_MARGIN on every side, plus the shadow size on the right and
         * bottom. This matches the extra space added in calculateContentSize.
         */
        public void paintContent(X label, Graphics2D graphics, double x, double y, double width, double height) {
            super.paintContent(label, graphics, x + NOTES_TEXT_MARGIN, y + NOTES_TEXT_MARGIN, width - 2*NOTES_TEXT_MARGIN - NOTES_SHADOW_SIZE, height - 2*NOTES_TEXT_MARGIN - NOTES_SHADOW_SIZE);
        }
        
        /**
         * The content size is recomputed while painting for up to 1000 ms after the horizontal
         * scale of the transform changes.
         */
        public void paint(X label, Graphics2D graphics) {
            double curScale = graphics.getTransform().getScaleX();
            // On a new scale, the time and the label painted are recorded.
            if(curScale != _oldScale) {
                _oldScale = curScale;
                _hackTime = System.currentTimeMillis();
                _hackLabel = label;
            }
            else if(_hackLabel == label) {
                _hackTime = 0;
            }
            if(System.currentTimeMillis() - _hackTime < 1000) {
                calculateContentSize(label, graphics.getFontRenderContext());
            }
            
            super.paint(label, graphics);
        }
        
        /**
         * The size from super grows by 2*10 + 5 = 25 in each dimension. A 100x40 text block
         * becomes 125x65.
         */
        public void calculateContentSize(X label, FontRenderContext context) {
            super.calculateContentSize(label, context);
            int extra = 2*NOTES_TEXT_MARGIN + NOTES_SHADOW_SIZE;
            label.setContentSize(label.getWidth() + extra, label.getHeight() + extra);
        }
    }
    
    /**
     * A non-static inner class, so each realizer keeps its creating factory. Updates and copies go
     * through that factory's methods.
     */
    public class EntiyNodeRealizer extends EntityLabelNodeRealizer {
        public void update() {
            DetailedNodeRealizer.this.updateSize(this);
        }
        
        /**
         * Produces a fresh realizer with the default configuration, not the configuration this one
         * was made with.
         */
        protected HA create() {
            return DetailedNodeRealizer.this.create();
        }
        
        protected void onTextUpdated() {
            update();
        }
        
        /**
         * Null and empty notes are treated alike. The icon takes the empty colour but is not
         * hidden, so it stays visible once shown.
         */
        protected void onNotesUpdated(String notes) {
            gB notesLabel = getLabel(LABEL_NOTES);
            if(notesLabel != null) {
                Color backColor = NOTES_LABEL_COLOR;
                if(StringUtilities.isNullOrEmpty(notes)) {
                    backColor = NOTES_LABEL_COLOR_EMPTY;
                }
                else {
                    notesLabel.setVisible(true);
                }
                notesLabel.setBackgroundColor(backColor);
            }
            // The edit label's text tracks the notes, with null turned into an empty string.
            gB notesEditLabel = getLabel(LABEL_NOTES_EDIT);
            if(notesEditLabel != null) {
                if(StringUtilities.isNullOrEmpty(notes)) {
                    notesEditLabel.setText("");
                }
                else {
                    notesEditLabel.setText(notes);
                }
            }
        }
        
        /**
         * Only the edit label's visibility follows this flag. The notes icon is left unchanged.
         */
        protected void onShowNotesUpdated(boolean newShow) {
            gB notesEditLabel = getLabel(LABEL_NOTES_EDIT);
            if(notesEditLabel != null) {
                notesEditLabel.setVisible(newShow);
            }
        }
        
        /**
         * The colour is asked for even when newValue is null, and the star takes whatever colour
         * BookmarkFactory returns for it.
         */
        protected void onBookmarkUpdated(Integer newValue) {
            BookmarkFactory f = BookmarkFactory.getDefault();
            Color color = f.getColor(newValue);
            gB bookmarkLabel = getLabel(LABEL_BOOKMARK);
            if(bookmarkLabel != null) {
                bookmarkLabel.setBackgroundColor(color);
                
                // A null bookmark never hides the star. It keeps its visibility and only the
                // colour changes.
                if(newValue != null) {
                    bookmarkLabel.setVisible(true);
                }
            }
            gB notesEditLabel = getLabel(LABEL_NOTES_EDIT);
            if(notesEditLabel != null) {
                // The edit box background, drawn as its top strip, follows the bookmark through
                // the factory's note colour.
                notesEditLabel.setBackgroundColor(f.getNoteColor(newValue));
            }
        }
    }
}
