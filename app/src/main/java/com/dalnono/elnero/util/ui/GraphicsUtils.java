/*
 * Static Java2D drawing helpers of two kinds: shapes drawn straight into a caller's Graphics2D,
 * and Icon factories that paint into a new ARGB image. The direct shapes are a five-pointed star,
 * a paper clip, a bookmark ribbon, a pin, a radio button, bowed rectangles and text laid around an
 * ellipse. Every factory follows the same steps: image() allocates at least 1x1 pixels,
 * iconGraphics() turns on antialiasing, the shape is drawn in one of the shared icon colours, and
 * the graphics is disposed before the image is wrapped. The direct drawers leave the caller's
 * colour and stroke changed. Only the transform, and in drawBookMark the antialiasing hint, are
 * put back, while drawRadioButtonMenuItemIcon works on a copy.
 */
package com.dalnono.elnero.util.ui;

import com.dalnono.elnero.util.ColorUtilities;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class GraphicsUtils {

    /**
     * Equal gradient endpoints give a solid fill; the outline is drawn in outlineColor.
     */
    public static void drawShadedFatPentagram(Graphics2D g2d, int x, int y, int width, int height, Color fillColor, Color outlineColor)
    {
        // Passing false for isOvered makes the outline the thin 2-pixel stroke in outlineColor.
        drawShadedFatPentagram(g2d, x, y, width, height, fillColor, fillColor, fillColor, true, false, outlineColor);
    }

    public static void drawShadedFatPentagram(Graphics2D g2d, int x, int y, int width, int height, Color fillColor, boolean drawGradient, boolean isOvered) 
    {
        // The gradient runs from ColorUtilities.brighterTranslucent(fillColor, 50, its alpha) at
        // the top-left corner to fillColor at the bottom-right.
        drawShadedFatPentagram(g2d, x, y, width, height, fillColor, ColorUtilities.brighterTranslucent(fillColor, 50, fillColor.getAlpha()), fillColor, drawGradient, isOvered);
    }
    
    
    public static void drawShadedFatPentagram(Graphics2D g2d, int x, int y, int width, int height, Color fillColor, Color fillColor1, Color fillColor2, boolean drawGradient, boolean isOvered)
    {
        // The default outline is dark grey with fillColor's alpha, so a translucent star gets an
        // equally translucent outline.
        drawShadedFatPentagram(g2d, x, y, width, height, fillColor, fillColor1, fillColor2, drawGradient, isOvered, new Color(50, 50, 50, fillColor.getAlpha()));
    }

    private static void drawShadedFatPentagram(Graphics2D g2d, int x, int y, int width, int height, Color fillColor, Color fillColor1, Color fillColor2, boolean drawGradient, boolean isOvered, Color colorSh)
    {
        // The ten vertices are given as fractions of the box, alternating between outer tips and
        // inner corners. They run clockwise from the top tip at y 0, since y grows downward.
        double[] xP = new double[] {0.5, 0.64, 0.95, 0.74, 0.77, 0.5, 0.23, 0.26, 0.05, 0.36};
        double[] yP = new double[] {0, 0.27, 0.33, 0.57, 0.88, 0.73, 0.88, 0.57, 0.33, 0.27};
        
        // A 3-pixel inset on each side keeps even the 5-pixel hover outline, which reaches 2.5
        // pixels past the vertices, inside the box.
        int padding = 3;

        int[] xPoints = new int[xP.length];
        int[] yPoints = new int[yP.length];
        
        for(int i=0; i<xPoints.length; i++)
        {
            // Adding 0.5 before the cast rounds to the nearest pixel. For example, with width 26
            // the inner width is 20, so xP 0.95 gives 19.0 + 0.5, cast to 19, and the point lands
            // at x + 22.
            xPoints[i] = x + (int)((width-2*padding)*xP[i] + 0.5) + padding;
            yPoints[i] = y + (int)((height-2*padding)*yP[i] + 0.5) + padding;
        }
        
        // The gradient spans the box's whole diagonal, not just the star's own bounds.
        if(drawGradient)
            g2d.setPaint(new GradientPaint(x, y, fillColor1, x+width, y+height, fillColor2));
        else
            g2d.setColor(fillColor);
        g2d.fillPolygon(xPoints, yPoints, xPoints.length);

        // Hover gives a thick black 5-pixel outline; otherwise the outline is 2 pixels in colorSh.
        if(isOvered)
        {
            g2d.setStroke(new BasicStroke(5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            g2d.setColor(Color.black);
        }
        else
        {
            g2d.setStroke(new BasicStroke(2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            g2d.setColor(colorSh);
        }
        g2d.drawPolygon(xPoints, yPoints, xPoints.length);
    }
    
    
    public static void drawPaperClip(Graphics2D g2d, double xOffset, double yOffset) 
    {
        // The caller's transform is saved here and restored at the end, so the scale and translate
        // only affect the clip.
        AffineTransform t = g2d.getTransform();
        
        double ratio = 0.5;
        g2d.scale(ratio, ratio);
        // The offsets are divided by the ratio so that, after halving, the clip lands at (xOffset,
        // yOffset) in caller units, apart from the int truncation. For example, 10.3 becomes 20.6,
        // is cut to 20, and lands at 10.
        g2d.translate((int)(xOffset/ratio), (int)(yOffset/ratio));
        
        // In the doubled space these are 36, 18 and 6, which become 18, 9 and 3 caller units once
        // scaled.
        int height = (int) (18/ratio);
        int top = (int) (9/ratio);
        int thickness = (int) (3/ratio);
        
        // One open polyline traces the wire. It starts near the top of the right side, runs down
        // to a pointed bottom tip, up the left side and across the top, then down an inner loop
        // whose tip is at (9, 24).
        int[] xPoints = new int[] {top, top, top/2, 0, 0, top-thickness, top-thickness, top/2, thickness, thickness};
        int[] yPoints = new int[] {thickness, height-top/2, height, height-top/2, 0, 0, height-top/2-thickness, height-thickness*2, height-top/2-thickness, thickness};
        int w = 5;
        
        // draw from the widest, darkest stroke to the thinnest, lightest one for a rounded look
        for(int r=w; r>=1; r--)
        {
            // The grey level is a = sqrt(1 - (r/w)^2). So r 5 gives 0 (black, widest), r 3 gives
            // 0.8 (grey 102) and r 1 gives about 0.98 (grey 125). Each narrower stroke is lighter
            // and covers the centre of the one before.
            double a = Math.sqrt(w*w - r*r)/w;
            g2d.setColor(new Color((int)(a*128), (int)(a*128), (int)(a*128)));
            g2d.setStroke(new BasicStroke(r));
            g2d.drawPolyline(xPoints, yPoints, xPoints.length);
        }
        
        g2d.setTransform(t);
    }

    /**
     * Shared icon colours: mid grey for normal, darker grey for hover, and blue for the active
     * state (pinned or selected).
     */
    private static final Color ICON_COLOR = new Color(90, 90, 90);
    private static final Color ICON_HOVER_COLOR = new Color(40, 40, 40);
    private static final Color ICON_ACTIVE_COLOR = new Color(33, 150, 243);

    /**
     * Horizontal scale of the graphics' transform, i.e. the zoom of the view it paints.
     */
    public static double getZoom(Graphics2D g2d) {
        return g2d.getTransform().getScaleX();
    }

    /**
     * A graphics for measuring text outside of painting; dispose it after use.
     */
    public static Graphics2D createGraphics2D() {
        return new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
    }

    private static Graphics2D iconGraphics(BufferedImage image) {
        Graphics2D g = image.createGraphics();
        // Every icon factory draws through this graphics, so shape edges and text in icons are
        // antialiased.
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        return g;
    }

    private static BufferedImage image(int width, int height) {
        // Sizes are clamped to 1 because BufferedImage rejects zero or negative dimensions, so a
        // size of 0 still yields a blank 1x1 icon.
        return new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_ARGB);
    }

    /**
     * A bookmark ribbon (a band with a notch at the bottom) in the given colour, lighter when
     * hovered.
     */
    public static void drawBookMark(Graphics2D g2d, int x, int y, int width, int height, Color color, boolean hovered) {
        // The ribbon is 60% of the box width and centred, and the notch tip sits at three quarters
        // of the height. For example, width 20 at x 0 gives w 12 with edges at 4 and 16.
        double w = width * 0.6;
        double left = x + (width - w) / 2;
        Path2D path = new Path2D.Double();
        path.moveTo(left, y);
        path.lineTo(left + w, y);
        path.lineTo(left + w, y + height);
        path.lineTo(left + w / 2, y + height * 0.75);
        path.lineTo(left, y + height);
        path.closePath();
        // The previous hint is read so it can be put back after drawing. If it reads as null,
        // antialiasing is left on.
        Object aa = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setColor(hovered ? color.brighter() : color);
        g2d.fill(path);
        // The outline uses the darker colour whether or not the ribbon is hovered.
        g2d.setColor(color.darker());
        g2d.setStroke(new BasicStroke(1f));
        g2d.draw(path);
        if (aa != null) {
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, aa);
        }
    }

    /**
     * A push pin of the given size: a round head on a needle, filled when pinned. A disabled pin
     * is drawn in grey.
     */
    public static void drawPin(Graphics2D g2d, double x, double y, double size, boolean pinned, boolean hovered, boolean disabled) {
        // Disabled wins over pinned, which wins over hovered. Fill still follows pinned, so a
        // disabled pinned pin is grey but filled.
        Color color = disabled ? Color.GRAY : pinned ? ICON_ACTIVE_COLOR : hovered ? ICON_HOVER_COLOR : ICON_COLOR;
        double head = size * 0.5;
        // The head is half the size and sits in the top-right corner with a 5% margin. For
        // example, size 20 at (0,0) gives a 10-wide head at (9,1) with its centre at (14,6).
        Ellipse2D headShape = new Ellipse2D.Double(x + size - head - size * 0.05, y + size * 0.05, head, head);
        g2d.setColor(color);
        // The stroke width grows with the size but never goes below 1; size 24 gives 2.
        g2d.setStroke(new BasicStroke((float) Math.max(1, size / 12)));
        // The needle runs from near the bottom-left corner (10%, 90%) to the head's centre, so a
        // filled head covers the needle's upper end.
        g2d.draw(new Line2D.Double(x + size * 0.1, y + size * 0.9, headShape.getCenterX(), headShape.getCenterY()));
        if (pinned) {
            g2d.fill(headShape);
        } else {
            g2d.draw(headShape);
        }
    }

    public static Icon getPinIcon(int size, boolean pinned, boolean hovered, boolean disabled) {
        BufferedImage img = image(size, size);
        Graphics2D g = iconGraphics(img);
        // A 1-pixel margin on each side keeps the stroke inside the image.
        drawPin(g, 1, 1, size - 2, pinned, hovered, disabled);
        g.dispose();
        return new ImageIcon(img);
    }

    /**
     * A check box: a square, with a check mark when selected.
     */
    public static Icon getSelectedIcon(int size, boolean selected, boolean hovered) {
        BufferedImage img = image(size, size);
        Graphics2D g = iconGraphics(img);
        // The margin is a sixth of the size, at least 1. For example, size 16 gives m 2 and s 11,
        // and drawRect covers s + 1 pixels, from 2 to 13.
        int m = Math.max(1, size / 6);
        int s = size - 2 * m - 1;
        g.setColor(selected ? ICON_ACTIVE_COLOR : hovered ? ICON_HOVER_COLOR : ICON_COLOR);
        g.setStroke(new BasicStroke(Math.max(1f, size / 12f)));
        g.drawRect(m, m, s, s);
        if (selected) {
            Path2D check = new Path2D.Double();
            // The check mark's points are fractions of the square: from the left middle down to
            // the low point, then up to the upper right.
            check.moveTo(m + s * 0.2, m + s * 0.5);
            check.lineTo(m + s * 0.45, m + s * 0.75);
            check.lineTo(m + s * 0.85, m + s * 0.25);
            g.draw(check);
        }
        g.dispose();
        return new ImageIcon(img);
    }

    /**
     * A magnifying glass.
     */
    public static Icon getInspectIcon(int size, boolean hovered) {
        BufferedImage img = image(size, size);
        Graphics2D g = iconGraphics(img);
        g.setColor(hovered ? ICON_HOVER_COLOR : ICON_COLOR);
        g.setStroke(new BasicStroke(Math.max(1f, size / 10f)));
        // The lens is 55% of the size and starts 10% in. The handle begins on the lens rim at the
        // lower right, about 0.495 of the diameter from the centre, and runs to 90% of the size.
        double r = size * 0.55;
        g.draw(new Ellipse2D.Double(size * 0.1, size * 0.1, r, r));
        g.draw(new Line2D.Double(size * 0.1 + r * 0.85, size * 0.1 + r * 0.85, size * 0.9, size * 0.9));
        g.dispose();
        return new ImageIcon(img);
    }

    /**
     * A rounded box holding the count of collected entities.
     */
    public static Icon getCollectedIcon(int width, int height, int count, boolean hovered, boolean disabled) {
        BufferedImage img = image(width, height);
        Graphics2D g = iconGraphics(img);
        Color color = disabled ? Color.GRAY : hovered ? ICON_HOVER_COLOR : ICON_COLOR;
        g.setColor(color);
        // The half-pixel offsets centre the 1-pixel line on pixel centres, and the corner arcs are
        // half the height.
        g.draw(new RoundRectangle2D.Double(0.5, 0.5, width - 1.5, height - 1.5, height / 2.0, height / 2.0));
        // The text is bold at 60% of the height, with a minimum of 6 points.
        g.setFont(g.getFont().deriveFont(Font.BOLD, Math.max(6f, height * 0.6f)));
        FontMetrics fm = g.getFontMetrics();
        String text = Integer.toString(count);
        // x leaves equal room on both sides. y puts the top of the text box at (height - text
        // height) / 2 and adds the ascent to reach the baseline. A count wider than the box is cut
        // off at the image edges.
        g.drawString(text, (width - fm.stringWidth(text)) / 2, (height - fm.getHeight()) / 2 + fm.getAscent());
        g.dispose();
        return new ImageIcon(img);
    }

    /**
     * An arrow pointing into (incoming) or out of a dot.
     */
    public static Icon getLinkIcon(int size, boolean incoming) {
        BufferedImage img = image(size, size);
        Graphics2D g = iconGraphics(img);
        g.setColor(ICON_COLOR);
        g.setStroke(new BasicStroke(Math.max(1f, size / 10f)));
        double mid = size / 2.0;
        double dot = size * 0.25;
        // Incoming puts the dot at the right, with the arrow ending just before it. Outgoing puts
        // the dot at the left, with the arrow leaving it. In both cases the arrow points right.
        double dotX = incoming ? size - dot - 1 : 1;
        g.fill(new Ellipse2D.Double(dotX, mid - dot / 2, dot, dot));
        double from = incoming ? 1 : dot + 2;
        double to = incoming ? size - dot - 2 : size - 1;
        g.draw(new Line2D.Double(from, mid, to, mid));
        double a = size * 0.2;
        // The two head strokes run back from the tip at 45 degrees, each a fifth of the size along
        // both axes.
        g.draw(new Line2D.Double(to, mid, to - a, mid - a));
        g.draw(new Line2D.Double(to, mid, to - a, mid + a));
        g.dispose();
        return new ImageIcon(img);
    }

    /**
     * Three bars of rising height.
     */
    public static Icon getWeightIcon(int size) {
        BufferedImage img = image(size, size);
        Graphics2D g = iconGraphics(img);
        g.setColor(ICON_COLOR);
        // Each bar is a quarter of the size wide, with half a bar between neighbours. Heights are
        // 35%, 65% and 95% of the size, standing on the bottom edge. For example, size 16 gives
        // bars 4 wide at x 0, 6 and 12.
        double bar = size / 4.0;
        for (int i = 0; i < 3; i++) {
            double h = size * (0.35 + 0.3 * i);
            g.fill(new Rectangle2D.Double(i * (bar + bar / 2), size - h, bar, h));
        }
        g.dispose();
        return new ImageIcon(img);
    }

    /**
     * A rounded box in the background colour with the text centred in the font colour.
     */
    public static Icon getCheckLicenseIcon(int width, int height, String text, Color background, Color fontColor, Font font) {
        BufferedImage img = image(width, height);
        Graphics2D g = iconGraphics(img);
        g.setColor(background);
        // The box fills the whole image, and a null text leaves only the box.
        g.fill(new RoundRectangle2D.Double(0, 0, width, height, height / 2.0, height / 2.0));
        if (text != null) {
            g.setColor(fontColor);
            g.setFont(font);
            FontMetrics fm = g.getFontMetrics();
            // The text is centred the same way as the count in getCollectedIcon.
            g.drawString(text, (width - fm.stringWidth(text)) / 2, (height - fm.getHeight()) / 2 + fm.getAscent());
        }
        g.dispose();
        return new ImageIcon(img);
    }

    /**
     * A radio button: a circle with a dot when selected, grey when disabled.
     */
    public static void drawRadioButtonMenuItemIcon(Graphics g, boolean selected, boolean enabled, int x, int y, int width, int height) {
        // Working on a copy leaves the caller's antialiasing hint and colour as they were.
        Graphics2D g2d = (Graphics2D) g.create();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setColor(enabled ? ICON_COLOR : Color.LIGHT_GRAY);
        // The circle fits the smaller side minus 2 pixels, 1 pixel in from the corner, and the dot
        // is half its diameter, centred in it.
        double d = Math.min(width, height) - 2;
        g2d.draw(new Ellipse2D.Double(x + 1, y + 1, d, d));
        if (selected) {
            double dot = d / 2;
            g2d.fill(new Ellipse2D.Double(x + 1 + (d - dot) / 2, y + 1 + (d - dot) / 2, dot, dot));
        }
        g2d.dispose();
    }

    /**
     * The rectangle with each side bowed outwards by the factor (a fraction of half its length);
     * 0 gives the rectangle itself.
     */
    public static Shape getSquarcle(float factor, Rectangle2D rect) {
        return bowedRect(rect, factor);
    }

    /**
     * The rectangle with each side bowed inwards by the factor.
     */
    public static Shape getSquarcleCollapse(float factor, Rectangle2D rect) {
        return bowedRect(rect, -factor);
    }

    /**
     * Each side becomes a quadratic curve between its corners. The control point for the top and
     * bottom sides moves half the height times factor, and for the left and right sides half the
     * width times factor. A curve peaks at half its control offset. For example, 100x40 with
     * factor 0.2 moves the top and bottom controls 4 out for a 2-pixel bulge, and the left and
     * right controls 10 out for a 5-pixel bulge.
     */
    private static Shape bowedRect(Rectangle2D r, double factor) {
        double x0 = r.getMinX();
        double y0 = r.getMinY();
        double x1 = r.getMaxX();
        double y1 = r.getMaxY();
        double dx = r.getWidth() / 2 * factor;
        double dy = r.getHeight() / 2 * factor;
        Path2D path = new Path2D.Double();
        path.moveTo(x0, y0);
        path.quadTo(r.getCenterX(), y0 - dy, x1, y0);
        path.quadTo(x1 + dx, r.getCenterY(), x1, y1);
        path.quadTo(r.getCenterX(), y1 + dy, x0, y1);
        path.quadTo(x0 - dx, r.getCenterY(), x0, y0);
        path.closePath();
        return path;
    }

    /**
     * Writes the text along the ellipse inside the rectangle, outside the stroke, centred on the
     * top (or, when not on top, the bottom) of the ellipse.
     */
    public static void drawStringAroundCirle(Graphics2D g2d, String text, Rectangle2D rect, float strokeWidth, boolean top) {
        Font font = g2d.getFont();
        FontRenderContext frc = g2d.getFontRenderContext();
        GlyphVector gv = font.createGlyphVector(frc, text);
        // The half-axes are widened by the stroke width, so the glyphs sit on an ellipse through
        // the stroke's outer edge.
        double rx = rect.getWidth() / 2 + strokeWidth;
        double ry = rect.getHeight() / 2 + strokeWidth;
        // The mean of the two half-axes, at least 1, serves as the radius for turning text width
        // into angle.
        double radius = Math.max(1, (rx + ry) / 2);
        // total is the angle the whole text spans. For example, 60 pixels of text on radius 30
        // span 2 radians.
        double total = gv.getLogicalBounds().getWidth() / radius;
        // On top the text is centred on -π/2 (the top, since y grows downward) and runs clockwise.
        // At the bottom it is centred on π/2 and runs counter-clockwise. In both cases it reads
        // left to right.
        double angle = (top ? -Math.PI / 2 : Math.PI / 2) - (top ? total / 2 : -total / 2);
        AffineTransform old = g2d.getTransform();
        for (int i = 0; i < gv.getNumGlyphs(); i++) {
            double advance = gv.getGlyphMetrics(i).getAdvance();
            // Each glyph is placed at the angle of its own centre, half its advance past the
            // running angle.
            double a = angle + (top ? 1 : -1) * (advance / 2) / radius;
            double px = rect.getCenterX() + Math.cos(a) * rx;
            double py = rect.getCenterY() + Math.sin(a) * ry;
            AffineTransform t = new AffineTransform(old);
            t.translate(px, py);
            // The rotation is zero at each centre angle, so glyphs stand upright there and tilt
            // with the tangent elsewhere.
            t.rotate(top ? a + Math.PI / 2 : a - Math.PI / 2);
            // This shifts left by half the advance to centre the glyph on the point. On top the
            // baseline moves strokeWidth outward, and at the bottom it moves the font size down,
            // so letters hang outside the ellipse.
            t.translate(-advance / 2, top ? -strokeWidth : font.getSize2D());
            g2d.setTransform(t);
            // The outline is shifted back by the glyph's own x position, so each glyph starts at
            // the origin of its transform.
            Shape glyph = gv.getGlyphOutline(i, (float) -gv.getGlyphPosition(i).getX(), 0);
            g2d.fill(glyph);
            angle += (top ? 1 : -1) * advance / radius;
        }
        // Restoring the transform leaves the caller's graphics as it was, apart from the fill
        // colour or paint that was in use.
        g2d.setTransform(old);
    }
}
