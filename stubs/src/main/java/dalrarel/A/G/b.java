// Stand-in for the graph library: node label model (candidate positions around a node).
package dalrarel.A.G;

import dalrarel.A.I.K;

public class b {
    /** The default model parameter (position code 0: center). */
    public Object A() { return Byte.valueOf((byte) 0); }

    /** Candidates of a node label: center, above, below, left, right. */
    public dalrarel.A.A.a A(m label, s node) {
        dalrarel.A.A.a list = new dalrarel.A.A.a();
        double w = label.w, h = label.h, x = node.getX(), y = node.getY(), nw = node.getWidth(), nh = node.getHeight();
        double cx = x + nw / 2, cy = y + nh / 2;
        double[][] at = {{cx - w / 2, cy - h / 2}, {cx - w / 2, y - h}, {cx - w / 2, y + nh}, {x - w, cy - h / 2}, {x + nw, cy - h / 2}};
        for (int i = 0; i < at.length; i++) list.add(new T(new K(at[i][0], at[i][1], w, h), Byte.valueOf((byte) i), label));
        return list;
    }
}
