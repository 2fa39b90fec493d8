// Stand-in for the graph library: GraphML key types.
package dalrarel.A.H.B;

public final class B_2 {
    /** Structured (XML) content. */
    public static final B_2 F = new B_2("complex");

    final String name;

    private B_2(String name) { this.name = name; }

    public String toString() { return name; }
}
