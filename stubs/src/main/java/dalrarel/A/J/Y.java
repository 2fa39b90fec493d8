// Stand-in for the graph library: 2D graph helpers (selection data provider, selection-state listener).
package dalrarel.A.J;

import dalrarel.A.A.C;
import dalrarel.A.A.K;


public class Y {
    /** A data provider answering, for each node or edge, whether it is selected. */
    public static K F(final SA graph) {
        return new K() {
            public Object get(Object o) { return getBool(o); }
            public int getInt(Object o) { return getBool(o) ? 1 : 0; }
            public double getDouble(Object o) { return getInt(o); }
            public boolean getBool(Object o) {
                if (o instanceof dalrarel.A.A.Y) return graph.g((dalrarel.A.A.Y) o);
                if (o instanceof dalrarel.A.A.H) return graph.Z((dalrarel.A.A.H) o);
                return false;
            }
        };
    }

    /** Selection and graph listener that refreshes a selection state once per event bracket. */
    public static abstract class _D implements dalrarel.A.A.__, dalrarel.A.J.__ {
        private int depth;
        private boolean dirty;

        public void onGraph2DSelectionEvent(oA e) {
            if (depth > 0) dirty = true; else updateSelectionState(e.getGraph2D());
        }

        public void onGraphEvent(C e) {
            if (e.C() == 12) depth++;
            else if (e.C() == 13 && depth > 0 && --depth == 0 && dirty) {
                dirty = false;
                if (e.B() instanceof SA) updateSelectionState((SA) e.B());
            }
        }

        protected abstract void updateSelectionState(SA graph);
    }
}
