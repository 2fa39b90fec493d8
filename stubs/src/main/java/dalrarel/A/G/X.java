// Stand-in for the graph library: edge label model (candidate positions along an edge).
package dalrarel.A.G;

import dalrarel.A.I.K;

public class X {
    /** The default model parameter (position code 0: edge middle). */
    public Object A() { return Byte.valueOf((byte) 0); }

    /** Candidates of an edge label: middle, near source, near target. */
    public dalrarel.A.A.a A(I label, P edge, s source, s target) {
        dalrarel.A.A.a list = new dalrarel.A.A.a();
        double sx = source.getX() + source.getWidth() / 2, sy = source.getY() + source.getHeight() / 2;
        double tx = target.getX() + target.getWidth() / 2, ty = target.getY() + target.getHeight() / 2;
        double[] f = {0.5, 0.2, 0.8};
        for (int i = 0; i < f.length; i++) {
            double x = sx + (tx - sx) * f[i], y = sy + (ty - sy) * f[i];
            list.add(new T(new K(x - label.w / 2, y - label.h / 2, label.w, label.h), Byte.valueOf((byte) i), label));
        }
        return list;
    }
}
