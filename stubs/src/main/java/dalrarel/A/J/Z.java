// Stand-in for the graph library: 2D graph renderer (paints edges, then nodes, in world coordinates).
package dalrarel.A.J;

import dalrarel.A.A.E;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

public class Z {
    private boolean drawEdgesFirst = true;
    private boolean drawSelectionOnTop;

    public Z() { }

    public void setDrawEdgesFirst(boolean b) { drawEdgesFirst = b; }
    public void setDrawSelectionOnTop(boolean b) { drawSelectionOnTop = b; }

    public void paint(Graphics2D g, SA graph) { paintAll(g, graph, false); }
    public void paintSloppy(Graphics2D g, SA graph) { paintAll(g, graph, true); }

    private void paintAll(Graphics2D g, SA graph, boolean sloppy) {
        Rectangle2D clip = g.getClipBounds();
        if (!drawEdgesFirst) paintNodes(g, graph, clip, sloppy);
        for (dalrarel.A.A.Z c = graph.u(); c.ok(); c.next()) {
            q r = graph.X(c.D());
            if (clip == null || intersects(r, clip)) { if (sloppy) paintSloppy(g, r); else paint(g, r); }
        }
        if (drawEdgesFirst) paintNodes(g, graph, clip, sloppy);
    }

    private void paintNodes(Graphics2D g, SA graph, Rectangle2D clip, boolean sloppy) {
        for (int pass = 0; pass < (drawSelectionOnTop ? 2 : 1); pass++)
            for (E c = graph.¤(); c.ok(); c.next()) {
                BA r = graph.f(c.B());
                if (drawSelectionOnTop && r.isSelected() != (pass == 1)) continue;
                if (clip == null || intersects(r, clip)) { if (sloppy) paintSloppy(g, r); else paint(g, r); }
            }
    }

    protected void paint(Graphics2D g, BA r) { r.paint(g); }
    protected void paintSloppy(Graphics2D g, BA r) { r.paintSloppy(g); }
    protected void paint(Graphics2D g, q r) { r.paint(g); }
    protected void paintSloppy(Graphics2D g, q r) { r.paintSloppy(g); }

    protected boolean intersects(BA r, Rectangle2D clip) { return clip.intersects(r.getX() - 50, r.getY() - 50, r.getWidth() + 100, r.getHeight() + 100); }
    protected boolean intersects(q r, Rectangle2D clip) { return r.pathIntersects(clip, true) || r.getPath().intersects(clip); }
}
