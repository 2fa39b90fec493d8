// Stand-in for the graph library: node realizer (position, size, colours, labels, selection of a node).
package dalrarel.A.J;

import dalrarel.A.A.Y;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

public abstract class BA implements dalrarel.A.G.s {
    SA graph;
    Y node;
    double x, y, width = 30, height = 30;
    boolean selected;
    boolean transparent;
    boolean visible = true;
    Color fillColor = new Color(255, 204, 0);
    Color lineColor = Color.black;
    private final List<gB> labels = new ArrayList<>();

    public BA() { }

    public BA(BA other) {
        x = other.x; y = other.y; width = other.width; height = other.height;
        transparent = other.transparent; visible = other.visible;
        fillColor = other.fillColor; lineColor = other.lineColor;
    }

    void bind(SA graph, Y node) { this.graph = graph; this.node = node; }

    /** A copy of the given realizer, of this realizer's kind. */
    public abstract BA createCopy(BA realizer);

    public BA createCopy() { return createCopy(this); }

    public Y getNode() { return node; }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getWidth() { return width; }
    public double getHeight() { return height; }
    public double getCenterX() { return x + width / 2; }
    public double getCenterY() { return y + height / 2; }
    public void setLocation(double nx, double ny) { x = nx; y = ny; }
    public void setCenter(double cx, double cy) { x = cx - width / 2; y = cy - height / 2; }
    public void setSize(double w, double h) { width = w; height = h; }
    public void moveBy(double dx, double dy) { x += dx; y += dy; }
    public Rectangle2D.Double getBoundingBox() { return new Rectangle2D.Double(x, y, width, height); }

    public boolean isSelected() { return selected; }
    public void setSelected(boolean s) { if (graph != null && node != null) graph.A(node, s); else selected = s; }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean v) { visible = v; }
    public void setTransparent(boolean t) { transparent = t; }
    public Color getLineColor() { return lineColor; }
    public void setLineColor(Color c) { lineColor = c; }

    // ---- labels

    public int labelCount() { return labels.size(); }

    /** The first label, created on demand. */
    public gB getLabel() { if (labels.isEmpty()) addLabel(createNodeLabel()); return labels.get(0); }
    /** The label at an index; null where the realizer has none (callers check for null). */
    public gB getLabel(int i) { return i < labels.size() ? labels.get(i) : null; }
    public void addLabel(gB label) { label.bindRealizer(this); labels.add(label); }
    public void removeLabel(int i) { labels.remove(i); }
    public void setLabel(gB label) { if (labels.isEmpty()) addLabel(label); else { label.bindRealizer(this); labels.set(0, label); } }
    public gB createNodeLabel() { return new gB(); }
    public void setLabelText(String text) { getLabel().setText(text); }

    public int portCount() { return 0; }
    public void removePort(int i) { }

    // ---- hit tests and painting

    public boolean contains(double px, double py) { return px >= x && py >= y && px <= x + width && py <= y + height; }

    /** Where the segment from inside (x1,y1) to outside (x2,y2) crosses the border; false if it does not. */
    public boolean findIntersection(double x1, double y1, double x2, double y2, Point2D result) {
        if (!contains(x1, y1) || contains(x2, y2)) return false;
        double lo = 0, hi = 1;
        for (int i = 0; i < 30; i++) {
            double m = (lo + hi) / 2;
            if (contains(x1 + (x2 - x1) * m, y1 + (y2 - y1) * m)) lo = m; else hi = m;
        }
        result.setLocation(x1 + (x2 - x1) * lo, y1 + (y2 - y1) * lo);
        return true;
    }

    public void paint(Graphics2D g) {
        if (!visible) return;
        paintNode(g);
        if (selected) paintHotSpots(g);
        paintText(g);
    }

    public void paintSloppy(Graphics2D g) {
        if (!visible) return;
        g.setColor(fillColor);
        g.fill(getBoundingBox());
    }

    protected void paintNode(Graphics2D g) {
        Rectangle2D r = getBoundingBox();
        if (!transparent && fillColor != null) { g.setColor(fillColor); g.fill(r); }
        if (lineColor != null) { g.setColor(selected ? Color.red : lineColor); g.draw(r); }
    }

    /** Paints the selection marks of a selected node (none here; configurations supply them). */
    protected void paintHotSpots(Graphics2D g) { }

    protected void paintText(Graphics2D g) { for (gB l : labels) l.paint(g); }

    public void repaint() { if (graph != null) for (U v : graph.views()) v.getCanvasComponent().repaint(); }
}
