// Stand-in for the graph library: label candidate (a possible label box with its model parameter).
package dalrarel.A.G;

import dalrarel.A.I.K;

public class T {
    private final K box;
    private final Object parameter;
    private final Object owner;

    public T(K box, Object parameter, Object owner) { this.box = box; this.parameter = parameter; this.owner = owner; }

    /** The model parameter. */
    public Object Ì() { return parameter; }

    /** The candidate box. */
    public K A() { return box; }

    /** Applies the candidate to its label layout. */
    public void Ð() {
        if (owner instanceof m) ((m) owner).setModelParameter(parameter);
        else if (owner instanceof I) ((I) owner).setModelParameter(parameter);
    }
}
