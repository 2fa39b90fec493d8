// Stand-in for the graph library: map factory.
package dalrarel.A.D;

public class d {
    /** A new hash-backed data map. */
    public static dalrarel.A.A.M A() { return new V(); }
}
