// Stand-in for the graph library: 2D graph view (plain Swing component holding its canvas: painting, zoom, view modes, label editor).
package dalrarel.A.J;

import dalrarel.A.A.E;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.MouseInputListener;

public class U extends JComponent implements $B, dalrarel.A.C.I {
    private SA graph;
    private final JPanel glassPane = new JPanel(null);
    /** The canvas (the view's child). */
    private x ic;
    /** The mouse listener on the canvas, which hands events to the view modes. */
    private MouseInputListener jc;
    final List<mB> viewModes = new CopyOnWriteArrayList<>();
    private double zoom = 1, viewX, viewY;
    private double paintDetailThreshold = 0.5;
    private NA backgroundRenderer;
    private Z renderer = new Z();
    private boolean antialiased = true;
    private final _H hitInfoFactory = new _H();
    AffineTransform viewTransformBase = new AffineTransform();
    /** The edge the create-edge mode is drawing (world coordinates), painted over the graph. */
    java.awt.geom.Line2D edgeSketch;

    /** Hit tests at a world point. */
    public class _H {
        public MC A(double x, double y, int types, boolean firstOnly) { return new MC(graph, x, y, types, firstOnly); }
    }

    /** Paints the canvas: the background, the graph and the edge being drawn (world coordinates). */
    void paintCanvas(Graphics g0, JComponent canvas) {
        Graphics2D g = (Graphics2D) g0.create();
        g.setColor(canvas.getBackground());
        g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
        viewTransformBase = g.getTransform();
        if (antialiased) g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.scale(zoom, zoom);
        g.translate(-viewX, -viewY);
        if (backgroundRenderer != null) backgroundRenderer.paint(g, (int) viewX, (int) viewY, (int) (canvas.getWidth() / zoom), (int) (canvas.getHeight() / zoom));
        if (graph != null && renderer != null) {
            if (zoom < paintDetailThreshold) renderer.paintSloppy(g, graph); else renderer.paint(g, graph);
        }
        if (edgeSketch != null) { g.setColor(Color.darkGray); g.setStroke(new java.awt.BasicStroke(1f)); g.draw(edgeSketch); }
        g.dispose();
    }

    private class Dispatcher extends MouseInputAdapter {
        public void mousePressed(MouseEvent e) { for (mB m : viewModes) m.mousePressed(e); }
        public void mouseReleased(MouseEvent e) { for (mB m : viewModes) m.mouseReleased(e); }
        public void mouseClicked(MouseEvent e) { for (mB m : viewModes) m.mouseClicked(e); }
        public void mouseDragged(MouseEvent e) { for (mB m : viewModes) m.mouseDragged(e); }
        public void mouseMoved(MouseEvent e) { for (mB m : viewModes) m.mouseMoved(e); }
        public void mouseEntered(MouseEvent e) { for (mB m : viewModes) m.mouseEntered(e); }
        public void mouseExited(MouseEvent e) { for (mB m : viewModes) m.mouseExited(e); }
    }

    public U() { this(new SA()); }

    public U(SA graph) {
        setLayout(new BorderLayout());
        glassPane.setOpaque(false);
        ic = new x(this);
        jc = new Dispatcher();
        ic.addMouseListener(jc);
        ic.addMouseMotionListener(jc);
        attachEditor();
        backgroundRenderer = new uB(this);
        setGraph2D(graph);
    }

    /** Puts the current canvas (which may have been replaced) into the view, with the glass pane on it. */
    private void attachEditor() {
        ic.sb = zoom;
        if (ic.getParent() == this) return;
        for (Component c : getComponents()) if (c instanceof x) remove(c);
        add(ic, BorderLayout.CENTER);
        ic.add(glassPane);
    }

    public void doLayout() {
        attachEditor();
        super.doLayout();
    }

    // ---- graph

    public SA getGraph2D() { return graph; }

    public void setGraph2D(SA g) {
        if (graph != null) graph.C(this);
        graph = g;
        if (g != null) g.A(this);
        updateView();
    }

    public Component getComponent() { return this; }
    public JComponent getCanvasComponent() { return ic; }
    public JPanel getGlassPane() { return glassPane; }
    public _H getHitInfoFactory() { return hitInfoFactory; }

    // ---- coordinates and zoom

    public double getZoom() { return zoom; }
    public void setZoom(double z) { zoom = Math.max(1e-4, z); ic.sb = zoom; updateView(); }
    public double toWorldCoordX(int vx) { return vx / zoom + viewX; }
    public double toWorldCoordY(int vy) { return vy / zoom + viewY; }
    public int toViewCoordX(double wx) { return (int) Math.round((wx - viewX) * zoom); }
    public int toViewCoordY(double wy) { return (int) Math.round((wy - viewY) * zoom); }
    public Point2D getViewPoint2D() { return new Point2D.Double(viewX, viewY); }
    public void setViewPoint(int x, int y) { setViewPoint2D(x, y); }
    public void setViewPoint2D(double x, double y) { viewX = x; viewY = y; updateView(); }
    public Dimension getCanvasSize() { return ic.getSize(); }
    public Dimension getViewSize() { return ic.getSize(); }
    public Rectangle2D getVisibleRect2D() { return new Rectangle2D.Double(viewX, viewY, ic.getWidth() / zoom, ic.getHeight() / zoom); }
    public Point2D getCenter() { Rectangle2D r = getVisibleRect2D(); return new Point2D.Double(r.getCenterX(), r.getCenterY()); }
    public void setCenter(double x, double y) { viewX = x - ic.getWidth() / (2 * zoom); viewY = y - ic.getHeight() / (2 * zoom); updateView(); }

    /** Bounds of the graph in world coordinates. */
    public Rectangle getWorldRect() {
        Rectangle2D r = null;
        if (graph != null)
            for (E c = graph.¤(); c.ok(); c.next()) {
                Rectangle2D b = graph.f(c.B()).getBoundingBox();
                if (r == null) r = b; else r = r.createUnion(b);
            }
        return r == null ? new Rectangle() : r.getBounds();
    }

    /** Zooms and scrolls so the whole graph is visible. */
    public void fitContent() {
        Rectangle r = getWorldRect();
        if (r.isEmpty()) { setCenter(0, 0); return; }
        zoomToArea(r.x - 20, r.y - 20, r.width + 40, r.height + 40);
    }

    public void zoomToArea(double x, double y, double w, double h) {
        int cw = Math.max(1, ic.getWidth()), ch = Math.max(1, ic.getHeight());
        zoom = Math.min(Math.min(cw / Math.max(w, 1), ch / Math.max(h, 1)), 1.0);
        ic.sb = zoom;
        setCenter(x + w / 2, y + h / 2);
    }

    /**
     * The animated flag is ignored in this stub, which always jumps straight to the new zoom and
     * center; the library's view can animate the change when it is true.
     */
    public void focusView(double z, Point2D center, boolean animated) {
        zoom = z;
        ic.sb = zoom;
        setCenter(center.getX(), center.getY());
    }

    // ---- painting

    public void updateView() { ic.repaint(); }

    /** Repaints for each animation frame. */
    public void animationPerformed(dalrarel.A.C.J e) { updateView(); }
    /**
     * The world rectangle is ignored in this stub and the whole canvas is repainted; the library's
     * view repaints only the given area.
     */
    public void updateView(Rectangle2D worldRect) { ic.repaint(); }
    public double getPaintDetailThreshold() { return paintDetailThreshold; }
    public void setPaintDetailThreshold(double t) { paintDetailThreshold = t; }
    public void setBackgroundRenderer(NA r) { backgroundRenderer = r; updateView(); }
    public NA getBackgroundRenderer() { return backgroundRenderer; }
    public void setGraph2DRenderer(Z r) { renderer = r; updateView(); }
    public Z getGraph2DRenderer() { return renderer; }
    public void setAntialiasedPainting(boolean b) { antialiased = b; }
    /**
     * Both policies are ignored in this stub, which has no scroll bars; the library's view applies
     * them to its scroll bars.
     */
    public void setScrollBarPolicy(int vertical, int horizontal) { }
    public void setViewCursor(Cursor c) { ic.setCursor(c); }

    // ---- view modes

    public void addViewMode(mB mode) { mode.setActiveView(this); mode.activate(true); viewModes.add(mode); }
    public void removeViewMode(mB mode) { viewModes.remove(mode); mode.activate(false); }
    public Iterator getViewModes() { return new ArrayList<>(viewModes).iterator(); }

    // ---- label editing

    public void openLabelEditor(X label, double x, double y, PropertyChangeListener pcl) { openLabelEditor(label, x, y, pcl, false, true); }

    public void openLabelEditor(X label, double x, double y, PropertyChangeListener pcl, boolean multiline, boolean highlight) {
        attachEditor();
        ic.A(label, x, y, pcl, multiline, highlight, false);
    }
}
