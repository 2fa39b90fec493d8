// Stand-in for the graph library: GraphML parse error.
package dalrarel.A.H.B.B;

public class Z extends RuntimeException {
    public Z(String message) { super(message); }

    public Z(String message, Throwable cause) { super(message, cause); }
}
