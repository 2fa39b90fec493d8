// Stand-in for the graph library: layout executor (runs a layouter on a copy of the view graph and applies the result).
package dalrarel.A.J;

import dalrarel.A.G.S;
import dalrarel.A.G.Y;
import dalrarel.A.G.n;

public class DA {
    private final byte type;
    private QA morpher;

    public DA(byte type) { this.type = type; }

    public void setLayoutMorpher(QA morpher) { this.morpher = morpher; }

    /** The layout morpher, created on first use. */
    public QA getLayoutMorpher() { if (morpher == null) morpher = new QA(); return morpher; }

    public void doLayout(U view, n layouter) { doLayout(view, layouter, null, null); }

    public void doLayout(U view, n layouter, Runnable done, Object exceptionHandler) {
        doLayout(view.getGraph2D(), layouter, done, exceptionHandler);
    }

    public void doLayout(SA graph, n layouter, Runnable done, Object exceptionHandler) {
        Y copy = new Y(graph);
        if (layouter.canLayout(copy)) layouter.doLayout(copy);
        applyGraphLayout(graph, copy.layout());
        graph.ć();
        if (done != null) done.run();
    }

    /** Applies a computed layout to the graph. */
    protected void applyGraphLayout(SA graph, S layout) {
        layout.commit();
        if (morpher != null) morpher.calcFrame(1.0);
    }
}
