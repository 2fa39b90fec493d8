// Stand-in for the graph library: GraphML write error.
package dalrarel.A.H.B.A;

public class B extends RuntimeException {
    public B(String message) { super(message); }

    public B(String message, Throwable cause) { super(message, cause); }
}
