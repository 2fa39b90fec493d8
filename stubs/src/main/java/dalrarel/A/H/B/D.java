// Stand-in for the graph library: GraphML key scopes.
package dalrarel.A.H.B;

public final class D {
    /** Edge data. */
    public static final D A = new D("edge");
    /** Node data. */
    public static final D C = new D("node");

    final String name;

    private D(String name) { this.name = name; }

    public String toString() { return name; }
}
