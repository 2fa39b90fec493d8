// Stand-in for the graph library: the simple placement rules the stand-in layouters use.
package dalrarel.A.G;

import dalrarel.A.A.E;
import dalrarel.A.A.Y;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Place {
    private Place() { }

    /** Nodes in rows of a square grid, cell size from the largest node plus spacing. */
    public static void grid(RA g, double spacing) {
        List<Y> nodes = nodes(g);
        if (nodes.isEmpty()) return;
        int cols = (int) Math.ceil(Math.sqrt(nodes.size()));
        double cell = cellSize(g, nodes) + spacing;
        for (int i = 0; i < nodes.size(); i++) g.D(nodes.get(i), (i % cols) * cell, (i / cols) * cell);
        clearBends(g);
    }

    /** Nodes evenly on a circle. */
    public static void circle(RA g, double spacing) {
        List<Y> nodes = nodes(g);
        if (nodes.isEmpty()) return;
        double cell = cellSize(g, nodes) + spacing;
        double r = nodes.size() == 1 ? 0 : Math.max(cell, cell * nodes.size() / (2 * Math.PI));
        for (int i = 0; i < nodes.size(); i++) {
            double a = 2 * Math.PI * i / nodes.size();
            g.D(nodes.get(i), r * Math.cos(a), r * Math.sin(a));
        }
        clearBends(g);
    }

    /** Nodes in layers by longest distance from the sources (top to bottom), a row per layer. */
    public static void layers(RA g, double spacing) {
        List<Y> nodes = nodes(g);
        if (nodes.isEmpty()) return;
        Map<Y, Integer> layer = new HashMap<>();
        for (Y n : nodes) layer.put(n, 0);
        for (int round = 0; round < nodes.size(); round++) {
            boolean changed = false;
            for (dalrarel.A.A.Z c = g.u(); c.ok(); c.next()) {
                Y s = c.D().X(), t = c.D().V();
                if (s != t && layer.get(t) < layer.get(s) + 1 && layer.get(s) + 1 < nodes.size()) { layer.put(t, layer.get(s) + 1); changed = true; }
            }
            if (!changed) break;
        }
        double cell = cellSize(g, nodes) + spacing;
        Map<Integer, Integer> used = new HashMap<>();
        for (Y n : nodes) {
            int l = layer.get(n), i = used.merge(l, 1, Integer::sum) - 1;
            g.D(n, i * cell, l * cell);
        }
        clearBends(g);
    }

    private static List<Y> nodes(RA g) {
        List<Y> nodes = new ArrayList<>();
        for (E c = g.¤(); c.ok(); c.next()) nodes.add(c.B());
        return nodes;
    }

    private static double cellSize(RA g, List<Y> nodes) {
        double m = 0;
        for (Y n : nodes) m = Math.max(m, Math.max(g.Q(n), g.X(n)));
        return m;
    }

    private static void clearBends(RA g) { for (dalrarel.A.A.Z c = g.u(); c.ok(); c.next()) g.J(c.D()).clearPoints(); }
}
