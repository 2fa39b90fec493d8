// Stand-in for the graph library: edge realizer (line type, colour, bends, end points, labels, selection).
package dalrarel.A.J;

import dalrarel.A.A.H;
import dalrarel.A.I.M;
import dalrarel.A.I.R;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

public abstract class q implements dalrarel.A.G.P {
    SA graph;
    H edge;
    boolean selected;
    M sourcePoint = new M(0, 0);
    M targetPoint = new M(0, 0);
    final List<M> bends = new ArrayList<>();
    fA lineType = fA.I;
    Color lineColor = Color.black;
    Object sourceArrow, targetArrow;
    boolean smoothedBends;
    boolean visible = true;
    private final List<GA> labels = new ArrayList<>();

    public q() { }

    public q(q other) {
        lineType = other.lineType; lineColor = other.lineColor;
        sourceArrow = other.sourceArrow; targetArrow = other.targetArrow;
        smoothedBends = other.smoothedBends;
        bends.addAll(other.bends);
        sourcePoint = other.sourcePoint; targetPoint = other.targetPoint;
    }

    void bind(SA graph, H edge) { this.graph = graph; this.edge = edge; }

    public abstract q createCopy(q realizer);

    public q createCopy() { return createCopy(this); }

    public H getEdge() { return edge; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean s) { if (graph != null && edge != null) graph.B(edge, s); else selected = s; }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean v) { visible = v; }
    public fA getLineType() { return lineType; }
    public void setLineType(fA t) { lineType = t; }
    public Color getLineColor() { return lineColor; }
    public void setLineColor(Color c) { lineColor = c; }
    public void setSourceArrow(Object a) { sourceArrow = a; }
    public void setTargetArrow(Object a) { targetArrow = a; }
    public void setSmoothedBends(boolean b) { smoothedBends = b; }
    /** Source and target ports: the end points relative to the node centers. */
    public M getSourcePort() { return sourcePoint; }
    public M getTargetPort() { return targetPoint; }
    public void setSourcePort(M port) { sourcePoint = port; }
    public void setTargetPort(M port) { targetPoint = port; }

    public BA getSourceRealizer() { return graph.f(edge.X()); }
    public BA getTargetRealizer() { return graph.f(edge.V()); }

    // ---- bends and path

    public void clearBends() { bends.clear(); }
    public void clearPoints() { bends.clear(); }
    public void addPoint(double x, double y) { bends.add(new M(x, y)); }

    private List<M> points() {
        if (graph == null || edge == null || edge.a() == null) return new ArrayList<>();
        List<M> pts = new ArrayList<>();
        R path = graph.T(edge);
        for (java.util.Iterator<M> it = path.E(); it.hasNext();) pts.add(it.next());
        return pts;
    }

    /** Where the edge leaves the source node's border. */
    public Point2D getSourceIntersection() { return clip(true); }

    /** Where the edge enters the target node's border. */
    public Point2D getTargetIntersection() { return clip(false); }

    private Point2D clip(boolean atSource) {
        List<M> pts = points();
        if (pts.size() < 2) return new Point2D.Double();
        M in = atSource ? pts.get(0) : pts.get(pts.size() - 1);
        M out = atSource ? pts.get(1) : pts.get(pts.size() - 2);
        Point2D r = new Point2D.Double(in.A, in.D);
        (atSource ? getSourceRealizer() : getTargetRealizer()).findIntersection(in.A, in.D, out.A, out.D, r);
        return r;
    }

    /** Computes the visible path between the given end points; 0 when drawn. */
    protected byte calculatePath(Point2D source, Point2D target) { return 0; }

    /** The visible path (from border to border, through the bends). */
    public GeneralPath getPath() {
        GeneralPath p = new GeneralPath();
        List<M> pts = points();
        if (pts.size() < 2) return p;
        Point2D s = getSourceIntersection(), t = getTargetIntersection();
        p.moveTo(s.getX(), s.getY());
        for (int i = 1; i < pts.size() - 1; i++) p.lineTo(pts.get(i).A, pts.get(i).D);
        p.lineTo(t.getX(), t.getY());
        return p;
    }

    /** Whether the path crosses the rectangle. */
    public boolean pathIntersects(Rectangle2D r, boolean considerLabels) {
        List<M> pts = points();
        for (int i = 0; i + 1 < pts.size(); i++)
            if (r.intersectsLine(new Line2D.Double(pts.get(i).A, pts.get(i).D, pts.get(i + 1).A, pts.get(i + 1).D))) return true;
        if (considerLabels) for (GA l : labels) if (l.getBox().ú >= 0 && r.intersects(l.getBox().ú, l.getBox().ü, l.getBox().ù, l.getBox().ø)) return true;
        return false;
    }

    /** Whether the point lies on the path (within 3 units). */
    public boolean contains(double x, double y) {
        List<M> pts = points();
        for (int i = 0; i + 1 < pts.size(); i++)
            if (Line2D.ptSegDist(pts.get(i).A, pts.get(i).D, pts.get(i + 1).A, pts.get(i + 1).D, x, y) <= 3) return true;
        return false;
    }

    // ---- labels

    public int labelCount() { return labels.size(); }
    public GA getLabel() { if (labels.isEmpty()) addLabel(createEdgeLabel()); return labels.get(0); }
    public GA getLabel(int i) { return labels.get(i); }
    public void addLabel(GA label) { label.realizer = this; labels.add(label); }
    public void removeLabel(int i) { labels.remove(i); }
    public GA createEdgeLabel() { return new GA(); }
    public void setLabelText(String text) { getLabel().setText(text); }
    public String getLabelText() { return labelCount() > 0 ? getLabel(0).getText() : ""; }

    // ---- painting

    public void paint(Graphics2D g) {
        if (!visible) return;
        g.setColor(selected ? Color.red : lineColor);
        java.awt.Stroke old = g.getStroke();
        if (lineType != null) g.setStroke(lineType);
        g.draw(getPath());
        g.setStroke(old);
        paintBends(g);
        if (selected) paintHighlightedBends(g);
        paintPorts(g);
        paintLabels(g);
    }

    public void paintSloppy(Graphics2D g) {
        if (!visible) return;
        g.setColor(lineColor);
        g.draw(getPath());
    }

    protected void paintLabels(Graphics2D g) { for (GA l : labels) l.paint(g); }

    protected void paintBends(Graphics2D g) { }
    protected void paintHighlightedBends(Graphics2D g) {
        for (M b : bends) g.fill(new Rectangle2D.Double(b.A - 2, b.D - 2, 4, 4));
    }
    protected void paintPorts(Graphics2D g) { }

    public void repaint() { if (graph != null) for (U v : graph.views()) v.getCanvasComponent().repaint(); }
}
