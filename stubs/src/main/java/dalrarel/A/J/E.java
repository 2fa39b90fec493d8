// Stand-in for the graph library: edge arrow types.
package dalrarel.A.J;

public final class E {
    /** No arrow. */
    public static final E X = new E("none");
    /** Standard arrow. */
    public static final E f = new E("standard");

    private final String name;

    private E(String name) { this.name = name; }

    public String toString() { return name; }
}
