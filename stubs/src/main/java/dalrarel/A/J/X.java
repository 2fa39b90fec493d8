// Stand-in for the graph library: label base (text, font, colours, visibility, placement, size).
package dalrarel.A.J;

import dalrarel.A.I.K;
import dalrarel.A.I.M;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;

public abstract class X implements Cloneable {
    public static Insets defaultInsets = new Insets(2, 2, 2, 2);
    private static final FontRenderContext FRC = new FontRenderContext(new AffineTransform(), true, true);

    protected String text = "";
    protected Font font = new Font("Dialog", Font.PLAIN, 12);
    protected Color textColor = Color.black;
    protected Color backgroundColor;
    protected Color lineColor;
    protected boolean visible = true;
    protected boolean sizeDirty = true;
    protected Insets insets = defaultInsets;
    protected Object userData;
    protected String configuration;
    protected byte model;
    protected byte position;
    protected byte alignment;
    protected double distance = 4;
    protected Object modelParameter;
    protected double offsetX, offsetY;
    protected double contentWidth, contentHeight;

    /** Painter part of a label configuration. */
    public interface _C {
        void paint(X label, Graphics2D g);
        void paintBox(X label, Graphics2D g, double x, double y, double w, double h);
        void paintContent(X label, Graphics2D g, double x, double y, double w, double h);
    }

    /** Size part of a label configuration. */
    public interface _I {
        void calculateContentSize(X label, FontRenderContext frc);
    }

    /** Registry of label configurations (implementation maps by name). */
    public static class _A {
        private final Map<String, Map> configurations = new HashMap<>();

        /** A new, empty implementation map. */
        public Map B() { return new HashMap(); }

        /** Registers a configuration. */
        public void A(String name, Map implementations) { configurations.put(name, implementations); }

        Object lookup(String name, Class<?> part) {
            Map m = name == null ? null : configurations.get(name);
            return m == null ? null : m.get(part);
        }
    }

    static final _A FACTORY = new _A();

    public String getText() { return text; }
    public void setText(String text) { this.text = text == null ? "" : text; sizeDirty = true; }
    public Font getFont() { return font; }
    public void setFont(Font font) { this.font = font; sizeDirty = true; }
    public Color getTextColor() { return textColor; }
    public void setTextColor(Color c) { textColor = c; }
    public Color getBackgroundColor() { return backgroundColor; }
    public void setBackgroundColor(Color c) { backgroundColor = c; }
    public Color getLineColor() { return lineColor; }
    public void setLineColor(Color c) { lineColor = c; }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean v) { visible = v; }
    public Insets getInsets() { return insets; }
    public Object getUserData() { return userData; }
    public void setUserData(Object o) { userData = o; }
    public void setConfiguration(String c) { configuration = c; sizeDirty = true; }
    public void setModel(byte m) { model = m; }
    public void setPosition(byte p) { position = p; }
    public void setAlignment(byte a) { alignment = a; }
    public void setDistance(double d) { distance = d; }
    public void setModelParameter(Object p) { modelParameter = p; }
    public Object getModelParameter() { return modelParameter; }
    public double getOffsetX() { updateSize(); placeLabel(); return offsetX; }
    public double getOffsetY() { updateSize(); placeLabel(); return offsetY; }

    public void setContentSize(double w, double h) { contentWidth = w; contentHeight = h; sizeDirty = false; }
    public double getContentWidth() { updateSize(); return contentWidth; }
    public double getContentHeight() { updateSize(); return contentHeight; }
    public double getWidth() { return getContentWidth() + insets.left + insets.right; }
    public double getHeight() { return getContentHeight() + insets.top + insets.bottom; }

    /** Recomputes the size from the text and font (or from the configuration). */
    public void calculateSize() { calculateSize(FRC); }

    public void calculateSize(FontRenderContext frc) {
        Object sizer = FACTORY.lookup(configuration, _I.class);
        // Marked clean first: a configuration may read the label's (current) size while sizing it.
        if (sizer instanceof _I) { sizeDirty = false; ((_I) sizer).calculateContentSize(this, frc); return; }
        double w = 0, h = 0;
        for (String line : text.split("\n", -1)) {
            Rectangle2D b = font.getStringBounds(line, frc);
            w = Math.max(w, b.getWidth());
            h += b.getHeight();
        }
        contentWidth = w;
        contentHeight = h;
        sizeDirty = false;
    }

    private void updateSize() { if (sizeDirty) calculateSize(); }

    /** Offset of the label's upper-left corner from its owner's anchor; subclasses place it. */
    protected void placeLabel() { }

    /** Upper-left corner of the label in world coordinates. */
    protected abstract M anchor();

    /** Where the text starts (upper-left of the content). */
    public M getTextLocation() { M a = getLocation(); return new M(a.A + insets.left, a.D + insets.top); }

    public M getLocation() { updateSize(); placeLabel(); M a = anchor(); return new M(a.A + offsetX, a.D + offsetY); }

    /** Bounds of the label. */
    public K getBox() { M p = getLocation(); return new K(p.A, p.D, getWidth(), getHeight()); }

    /** Bounds of the content (without insets). */
    public K getContentBox() { M p = getTextLocation(); return new K(p.A, p.D, getContentWidth(), getContentHeight()); }

    public boolean contains(double x, double y) { return getBox().B(x, y); }

    public void paint(Graphics2D g) {
        if (!visible) return;
        K box = getBox();
        Object painter = FACTORY.lookup(configuration, _C.class);
        if (painter instanceof _C) { ((_C) painter).paint(this, g); return; }
        if (backgroundColor != null) { g.setColor(backgroundColor); g.fill(new Rectangle2D.Double(box.ú, box.ü, box.ù, box.ø)); }
        if (lineColor != null) { g.setColor(lineColor); g.draw(new Rectangle2D.Double(box.ú, box.ü, box.ù, box.ø)); }
        paintContent(g, box.ú + insets.left, box.ü + insets.top, getContentWidth(), getContentHeight());
    }

    protected void paintContent(Graphics2D g, double x, double y, double w, double h) {
        if (text.isEmpty()) return;
        g.setFont(font);
        g.setColor(textColor);
        float ascent = g.getFontMetrics().getAscent();
        float lineHeight = g.getFontMetrics().getHeight();
        float ty = (float) y + ascent;
        for (String line : text.split("\n", -1)) { g.drawString(line, (float) x, ty); ty += lineHeight; }
    }

    /** A copy of this label (same text, look and placement); adding it to a realizer binds it there. */
    public Object clone() {
        try { return super.clone(); } catch (CloneNotSupportedException e) { throw new InternalError(e); }
    }

    public abstract void repaint();
}
