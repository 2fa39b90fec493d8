// Stand-in for the graph library: edge label (placed at the middle of the edge path).
package dalrarel.A.J;

import dalrarel.A.I.M;
import dalrarel.A.I.R;

public class GA extends X {
    private static final dalrarel.A.G.b LABEL_MODEL = new dalrarel.A.G.b();
    q realizer;

    public GA() { }

    public GA(String text) { setText(text); }

    public q getRealizer() { return realizer; }
    public dalrarel.A.G.b getLabelModel() { return LABEL_MODEL; }

    protected void placeLabel() { offsetX = -getWidth() / 2; offsetY = -getHeight() / 2; }

    protected M anchor() {
        if (realizer == null || realizer.graph == null || realizer.edge == null || realizer.edge.a() == null) return new M();
        R path = realizer.graph.T(realizer.edge);
        M a = path.L(), b = path.I();
        return new M((a.A + b.A) / 2, (a.D + b.D) / 2);
    }

    public void repaint() { if (realizer != null) realizer.repaint(); }
}
