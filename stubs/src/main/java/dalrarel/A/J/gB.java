// Stand-in for the graph library: node label.
package dalrarel.A.J;

import dalrarel.A.A.Y;
import dalrarel.A.I.M;

public class gB extends X {
    private static final dalrarel.A.G.b LABEL_MODEL = new dalrarel.A.G.b();
    BA realizer;
    private boolean freeOffset;

    public gB() { }

    public gB(String text) { setText(text); }

    public static X._A getFactory() { return FACTORY; }

    public void bindRealizer(BA realizer) { this.realizer = realizer; }
    public BA getRealizer() { return realizer; }
    public Y getNode() { return realizer == null ? null : realizer.getNode(); }
    public SA getGraph2D() { return realizer == null ? null : realizer.graph; }
    public dalrarel.A.G.b getLabelModel() { return LABEL_MODEL; }

    public void setFreeOffset(double x, double y) { offsetX = x; offsetY = y; freeOffset = true; }

    /** Model 1 (inside the node) at position 101 (bottom) sits the distance above the bottom border; others centre. */
    protected void placeLabel() {
        if (freeOffset || realizer == null) return;
        offsetX = (realizer.getWidth() - getWidth()) / 2;
        offsetY = model == 1 && position == 101 ? realizer.getHeight() - getHeight() - distance : (realizer.getHeight() - getHeight()) / 2;
    }

    protected M anchor() { return realizer == null ? new M() : new M(realizer.getX(), realizer.getY()); }

    public void repaint() { if (realizer != null) realizer.repaint(); }
}
